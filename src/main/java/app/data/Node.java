package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Node implements Serializable {
	public String nodeName;
	public String nodeId;
	public ArrayList<Node> children;
		
	public Node(String nodeId, String nodeName, String parent, String height, ArrayList<Node> children) {
		this.nodeName  = nodeName;
		this.nodeId = nodeId;
		this.children   = children;
	}
}
