package app.data;

import tr.brirovex.istanbul.farmasi.APP;

// The signed-in member, kept as JSON under the prefs key USER (the field names are its keys). Each field holds its
// value encrypted: host is the member id sent as param1, suffix the access token.
public class User {
	public String host;
	public String port;
	public String user;
	public String password;
	public String database;
	public String charset;
	public String timeout;
	public String mode;
	public String path;
	public String token;
	public String suffix="";
	
	public User(){}
	public User(String host, String port, String user, String password, String database, String charset,
					String a1, String a2, String a3, String a4, String timeout, String mode, String path) {
		this.host     = APP.encrypt(host);
		this.port     = APP.encrypt(port);
		this.user     = APP.encrypt(user);
		this.password = APP.encrypt(password);
		this.database = APP.encrypt(database);
		this.charset  = APP.encrypt(charset);
		APP.encrypt(a1);
		APP.encrypt(a2);
		APP.encrypt(a3);
		APP.encrypt(a4);
		this.timeout  = APP.encrypt(timeout);
		this.mode=APP.encrypt(mode);
		this.path=APP.encrypt(path);
		suffix="";
	}
	public String getHost(){return APP.decrypt(host);}
	public String getPort(){return APP.decrypt(port);}
	public String getPath(){return APP.decrypt(path);}
	public String getSuffix(){return (suffix!=null&&suffix.length()>0?APP.decrypt(suffix):"");}
	public String getTimeout(){return APP.decrypt(timeout);}
	
	public void setSuffix(String suffix){this.suffix=APP.encrypt(suffix);}

}
