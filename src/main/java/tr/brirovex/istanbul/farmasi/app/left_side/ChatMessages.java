/*
 * Shows a chat thread with one other user: it loads the thread from a remote service and posts new
 * messages to it. onCreate wires the views to an empty adapter. Each onResume shows the loading
 * dialog and starts LoadMessagesTask, and the static handler it installs answers incoming messages
 * with a sound and a ReloadMessagesTask. Sending runs SendMessageTask, which on success clears the
 * input and also starts ReloadMessagesTask. The loader tasks parse the server XML into a flat list
 * of message rows, with date separator rows between days, and swap it into itemRows on the main
 * thread for MessageAdapter to render; a LOGOUT token in any response sends the user to Main for a
 * new login, and any other non-empty token replaces the stored one.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.core.util.Pair;

import app.network.ApiClient;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.Invoice;
import app.dialog.ZoomImageDialog;
import app.network.LoadingDialog;

import app.core.screen.common.ui.BaseActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class ChatMessages extends BaseActivity
{

	/**
	 * Static, so the flag lives outside any one instance; it is set true in onResume and false in
	 * onPause, so it is true only while this screen is in the foreground.
	 */
	public static boolean						isVisible		= false;
	/**
	 * Id of the chat partner, read from the receiver_id extra in onCreate and sent encrypted as
	 * param2 in every request.
	 */
	public static String						receiverId		= "";
	/**
	 * Replaced with a new main-thread handler on every onResume; any message posted to it,
	 * whatever its contents, plays the incoming sound and reloads the thread.
	 */
	public static Handler						messageHandler	= null;
	public ChatMessages							context;
	public SimpleDraweeView						avatarImage;
	public TextView								bottomLeftButton, headerTitle, userName;
	/**
	 * Written by the background tasks and read in onPostExecute: messageRows holds the raw rows
	 * split on [##], and headerRow holds the partner's name and image split on [#]. headerRow
	 * starts empty, so the avatar click falls back to empty strings before the first load.
	 */
	public String								messageText, sendResult, errorMessage, messageRows[], title,
			headerRow[] = new String[0];
	public EditText								composeMessage;
	public ListView								listViewMessages;
	/**
	 * Rows the adapter renders; the loader tasks replace the list as a whole rather than editing
	 * it in place.
	 */
	public ArrayList<Invoice>					itemRows;
	public MessageAdapter						itemAdapter;
	public LoadingDialog						progressLog;
	public LinearLayout							layoutComposeMessage;
	public ImageView							sendMessage;

	@Override public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = ChatMessages.this;
		progressLog = new LoadingDialog(context, true);
		receiverId = getIntent().getStringExtra("receiver_id");
		setContentView(R.layout.z_chat_messages);
		// The action bar shows only the custom top view, whose top_left area closes the screen.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.b_top_chat);
		LinearLayout topLeft = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.top_left);
		topLeft.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				finish();
			}
		});
		bottomLeftButton = (TextView) findViewById(R.id.tv_left);
		bottomLeftButton.setText(getString(R.string.s_done));
		headerTitle = (TextView) findViewById(R.id.tv_title);
		userName = (TextView) findViewById(R.id.tv_name);
		avatarImage = (SimpleDraweeView) findViewById(R.id.img);
		avatarImage.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Opens the zoom dialog with the partner's name and image from headerRow, using
				// empty strings until a load has filled it.
				ZoomImageDialog fullImage = new ZoomImageDialog(context, headerRow.length > 0 ? headerRow[0] : "", headerRow.length > 1 ? headerRow[1] : "",
						null, 1);
				fullImage.show();
			}
		});
		layoutComposeMessage = (LinearLayout) findViewById(R.id.lay_compose);
		listViewMessages = (ListView) findViewById(R.id.list);
		sendMessage = (ImageView) findViewById(R.id.img_send);
		sendMessage.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Trimmed once here, so input of only whitespace sends nothing.
				messageText = composeMessage.getText().toString().trim();
				if(messageText.trim().length() > 0)
				{
					// The compose area and button stay disabled and dimmed until
					// SendMessageTask.onPostExecute re-enables them, so a second tap cannot start
					// another send while one is running.
					layoutComposeMessage.setEnabled(false);
					sendMessage.setEnabled(false);
					layoutComposeMessage.setAlpha(0.5f);
					new SendMessageTask().execute("");
				}
			}
		});
		// The send listener above reads composeMessage only when clicked, so assigning it after
		// registering that listener is still in time.
		composeMessage = (EditText) findViewById(R.id.et_message);
		composeMessage.addTextChangedListener(new TextWatcher()
		{
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Send is enabled and fully opaque only while the trimmed text is non-empty;
				// typing three spaces keeps it disabled at 0.3 alpha.
				if(s.toString().trim().length() == 0)
				{
					sendMessage.setEnabled(false);
					sendMessage.setAlpha(0.3f);
				}
				else
				{
					sendMessage.setEnabled(true);
					sendMessage.setAlpha(1.0f);
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override public void afterTextChanged(Editable s)
			{
			}
		});
		// Starts disabled because the watcher only fires on the first edit.
		sendMessage.setEnabled(false);
		sendMessage.setAlpha(0.3f);
		// The list stays empty until a loader finishes, so the adapter first reports zero items.
		itemRows = new ArrayList<Invoice>();
		itemAdapter = new MessageAdapter();
		listViewMessages.setAdapter(itemAdapter);
	}

	@Override public void onPause()
	{
		isVisible = false;
		super.onPause();
	}

	/**
	 * Runs on every return to the screen, so the whole thread is fetched again and the handler is
	 * rebuilt each time.
	 */
	@Override public void onResume()
	{
		super.onResume();
		isVisible = true;
		messageHandler = new Handler()
		{
			public void handleMessage(Message message)
			{
				/* Incoming message sound */
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.right);
				mp.start();
				new ReloadMessagesTask().execute("");
			}
		};
		// The loader's onPostExecute dismisses this dialog whatever the outcome.
		progressLog.show();
		new LoadMessagesTask().execute("");
	}

	/**
	 * Fetches the whole thread plus the chat header. It builds the result in its own loaded list
	 * on the background thread and hands it to itemRows only in onPostExecute, on the main thread,
	 * so the adapter never sees a half-built list.
	 */
	public class LoadMessagesTask extends AsyncTask<String, String, String>
	{
		public ArrayList<Invoice>	loaded	= new ArrayList<Invoice>();

		@Override public String doInBackground(String... params)
		{
			String initResponse = "false";
			String serviceName = "/friendship_services/get_chat_messages.php";
			ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			// Sends the current token as access_token, plus the user's host value, receiverId and
			// language, each encrypted; addParamAndCreateBuilder appends param4 and builds the
			// body. With no current user, empty strings are sent.
			nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
			nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			nameValuePairs.add(new Pair<>("param2", APP.encrypt(receiverId)));
			nameValuePairs.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
			StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param4", APP.encrypt("A")));
			String currentToken = APP.defaultText1;
			String result = ApiClient.postRequest(builder, "https://service.example/STORE/mobil", serviceName, nameValuePairs);
			// A null result or the literal fail leaves initResponse at false, which onPostExecute
			// reports as a connection error.
			if(result != null && !result.contentEquals("fail"))
			{
				try
				{
					currentToken = "";
					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
					NodeList nodesRows = doc.getElementsByTagName("row");
					// Values are read from the whole document, not from each row node, so every
					// pass reads the same elements. If there is no row element, none of these
					// fields is updated and messageRows keeps whatever an earlier load left.
					for(int index = 0; index < nodesRows.getLength(); index++)
					{
						currentToken = APP.decrypt(APP.getXmlValue(doc, "token"));
						messageRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
						title = APP.decrypt(APP.getXmlValue(doc, "part2"));
						headerRow = APP.decrypt(APP.getXmlValue(doc, "part3")).split("\\[#\\]");
					}
					// LOGOUT takes precedence over everything else in the response.
					if(currentToken.contentEquals("LOGOUT"))
						return "login";
					else
					{
						// A non-empty token replaces the stored one, which later requests send as
						// access_token; an empty token leaves the session as it was.
						if(!currentToken.contentEquals(""))
						{
							if(APP.currentUser != null)
								APP.currentUser.setSuffix(currentToken);
							APP.updateUserSession(false);
						}
						// Splitting an empty part1 gives a one-element array holding an empty
						// string, so this is the no-messages case; it still returns true, and the
						// screen shows an empty list.
						if(messageRows[0].contentEquals(""))
							initResponse = "true"; // No Rows
						else
						{
							// Each row is split on [#] into columns: column 0 is passed first to
							// the Invoice, column 1 is a timestamp with date and time separated by
							// a space, column 2 is the text and is decrypted twice, and column 3
							// is passed through.
							for(int index = 0; index < messageRows.length; index++)
							{
								if(index == 0)
								{
									// The first message always gets a date separator before it: an
									// Invoice with 0 as first argument and the row's timestamp as
									// third, which the adapter draws with the date layout.
									Invoice header = new Invoice("0", "", messageRows[index].split("\\[#\\]").length > 1 ? messageRows[index].split("\\[#\\]")[1]
											: "", "");
									loaded.add(header);
									Invoice row;
									String columns[] = (messageRows[index].split("\\[#\\]"));
									row = new Invoice(columns.length > 0 ? columns[0] : "", columns.length > 1 ? columns[1] : "", APP.decrypt(APP.decrypt(columns.length > 2 ? columns[2] : "")),
											columns.length > 3 ? columns[3] : "");
									loaded.add(row);
								}
								else
								{
									// Compares the date part of this row's timestamp, the text
									// before the first space, with the previous row's; each array
									// holds one entry, so only the row just before is consulted.
									String[][] previousDateItem = new String[1][2];
									for(int itemCounter = 0; itemCounter < 1; itemCounter++)
										previousDateItem[itemCounter] = messageRows[index - (1 + itemCounter)].split("\\[#\\]")[1].split(" ");
									String[][] currentDateItem = new String[1][2];
									currentDateItem[0] = messageRows[index].split("\\[#\\]")[1].split(" ");
									// Check Date
									boolean isDifferentFound = false;
									for(int itemCounter = 0; itemCounter < 1; itemCounter++)
										if(!previousDateItem[itemCounter][0].contentEquals(currentDateItem[itemCounter][0]))
										{
											isDifferentFound = true;
											break;
										}
									// When the day changes between two neighbouring rows, a
									// separator carrying the new row's timestamp goes before it,
									// so each run of same-day messages sits under one date row.
									if(isDifferentFound)
									{
										String columns[] = (messageRows[index].split("\\[#\\]"));
										Invoice row;
										row = new Invoice("0", "", columns.length > 1 ? columns[1] : "", "");
										loaded.add(row);
									}
									String columns[] = (messageRows[index].split("\\[#\\]"));
									Invoice row;
									row = new Invoice(columns.length > 0 ? columns[0] : "", columns.length > 1 ? columns[1] : "", APP.decrypt(APP.decrypt(columns.length > 2 ? columns[2] : "")),
											columns.length > 3 ? columns[3] : "");
									loaded.add(row);
								}
							}
							initResponse = "true";
						}
					}
				}
				catch(Exception ex)
				{
					// Any parse or indexing error, such as a row without a timestamp column, ends
					// in the generic connection error.
					initResponse = "false";
					ex.printStackTrace();
				}
			}
			return initResponse;
		}

		@Override public void onPostExecute(String response)
		{
			// Dismisses the dialog shown in onResume, or the one still open after a send.
			if(progressLog != null)
				progressLog.dismiss();
			// For a login response, the session is marked as ended and Main opens with call_type
			// login, clearing the activities above it.
			if(response.contentEquals("login"))
			{
				APP.updateUserSession(true);
				Intent i = new Intent(context, Main.class);
				i.putExtra("call_type", "login");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			}
			else if(response.contentEquals("true"))
			{
				// The header falls back to empty strings when part3 has fewer than two fields.
				userName.setText(headerRow.length > 0 ? headerRow[0] : "");
				avatarImage.setImageURI(headerRow.length > 1 ? headerRow[1] : "");
				headerTitle.setText(title);
				// Swapping the reference is enough because the adapter reads itemRows through the
				// activity on every call.
				itemRows = loaded;
				itemAdapter.notifyDataSetChanged();
			}
			else
			{
				APP.showStatus(context, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	/**
	 * Posts messageText to the partner; the result decides whether the thread is reloaded or an
	 * error is shown.
	 */
	public class SendMessageTask extends AsyncTask<String, String, String>
	{
		@Override public String doInBackground(String... params)
		{
			String initResponse = "false";
			String serviceName = "/friendship_services/send_chat_message.php";
			ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
			nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			nameValuePairs.add(new Pair<>("param2", APP.encrypt(receiverId)));
			// The message text is encrypted twice, the same depth at which received text is
			// decrypted. Language moves to param4, and the builder appends param5.
			nameValuePairs.add(new Pair<>("param3", APP.encrypt(APP.encrypt(messageText))));
			nameValuePairs.add(new Pair<>("param4", APP.encrypt(APP.languageId)));
			StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param5", APP.encrypt("A")));
			String currentToken = APP.defaultText1;
			String result = ApiClient.postRequest(builder, "https://service.example/STORE/mobil", serviceName, nameValuePairs);
			if(result != null && !result.contentEquals("fail"))
			{
				try
				{
					currentToken = "";
					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
					NodeList nodesRows = doc.getElementsByTagName("row");
					for(int index = 0; index < nodesRows.getLength(); index++)
					{
						currentToken = APP.decrypt(APP.getXmlValue(doc, "token"));
						sendResult = APP.decrypt(APP.getXmlValue(doc, "part1"));
						errorMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
					}
					if(currentToken.contentEquals("LOGOUT"))
						return "login";
					else
					{
						if(!currentToken.contentEquals(""))
						{
							if(APP.currentUser != null)
								APP.currentUser.setSuffix(currentToken);
							APP.updateUserSession(false);
						}
						// Only OK and FAIL are recognised; any other or missing part1 leaves
						// false, which shows the generic error.
						if(sendResult != null && sendResult.contentEquals("OK"))
							initResponse = "true";
						else if(sendResult != null && sendResult.contentEquals("FAIL"))
							initResponse = "error";
					}
				}
				catch(Exception ex)
				{
					initResponse = "false";
					ex.printStackTrace();
				}
			}
			return initResponse;
		}

		@Override public void onPostExecute(String response)
		{
			// Re-enabled on every outcome, undoing the disabling done by the send click.
			layoutComposeMessage.setEnabled(true);
			sendMessage.setEnabled(true);
			layoutComposeMessage.setAlpha(1.0f);
			if(response.contentEquals("login"))
			{
				APP.updateUserSession(true);
				Intent i = new Intent(context, Main.class);
				i.putExtra("call_type", "login");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			}
			else if(response.contentEquals("true"))
			{
				// On success the input is cleared, which the text watcher turns into a disabled
				// send button, and the reload then shows the new message.
				composeMessage.setText(Html.fromHtml(""));
				new ReloadMessagesTask().execute("");
			}
			else if(response.contentEquals("error"))
			{
				// FAIL shows the server's part2 message as status type 2 instead of the generic
				// error.
				if(progressLog != null)
					progressLog.dismiss();
				APP.showStatus(context, 2, errorMessage);
			}
			else
			{
				if(progressLog != null)
					progressLog.dismiss();
				APP.showStatus(context, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	/**
	 * Sends the same request and builds rows the same way as LoadMessagesTask, but reads only
	 * token and part1, so the name, avatar and title stay as the first load set them.
	 */
	public class ReloadMessagesTask extends AsyncTask<String, String, String>
	{
		public ArrayList<Invoice>	loaded	= new ArrayList<Invoice>();

		@Override public String doInBackground(String... params)
		{
			String initResponse = "false";
			String serviceName = "/friendship_services/get_chat_messages.php";
			ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
			nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			nameValuePairs.add(new Pair<>("param2", APP.encrypt(receiverId)));
			nameValuePairs.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
			StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param4", APP.encrypt("A")));
			String currentToken = APP.defaultText1;
			String result = ApiClient.postRequest(builder, "https://service.example/STORE/mobil", serviceName, nameValuePairs);
			if(result != null && !result.contentEquals("fail"))
			{
				try
				{
					currentToken = "";
					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
					NodeList nodesRows = doc.getElementsByTagName("row");
					for(int index = 0; index < nodesRows.getLength(); index++)
					{
						currentToken = APP.decrypt(APP.getXmlValue(doc, "token"));
						messageRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
					}
					if(currentToken.contentEquals("LOGOUT"))
						return "login";
					else
					{
						if(!currentToken.contentEquals(""))
						{
							if(APP.currentUser != null)
								APP.currentUser.setSuffix(currentToken);
							APP.updateUserSession(false);
						}
						if(messageRows[0].contentEquals(""))
							initResponse = "true"; // No Rows
						else
						{
							for(int index = 0; index < messageRows.length; index++)
							{
								if(index == 0)
								{
									Invoice header = new Invoice("0", "", messageRows[index].split("\\[#\\]").length > 1 ? messageRows[index].split("\\[#\\]")[1]
											: "", "");
									loaded.add(header);
									Invoice row;
									String columns[] = (messageRows[index].split("\\[#\\]"));
									row = new Invoice(columns.length > 0 ? columns[0] : "", columns.length > 1 ? columns[1] : "", APP.decrypt(APP.decrypt(columns.length > 2 ? columns[2] : "")),
											columns.length > 3 ? columns[3] : "");
									loaded.add(row);
								}
								else
								{
									String[][] previousDateItem = new String[1][2];
									for(int itemCounter = 0; itemCounter < 1; itemCounter++)
										previousDateItem[itemCounter] = messageRows[index - (1 + itemCounter)].split("\\[#\\]")[1].split(" ");
									String[][] currentDateItem = new String[1][2];
									currentDateItem[0] = messageRows[index].split("\\[#\\]")[1].split(" ");
									// Check Date
									boolean isDifferentFound = false;
									for(int itemCounter = 0; itemCounter < 1; itemCounter++)
										if(!previousDateItem[itemCounter][0].contentEquals(currentDateItem[itemCounter][0]))
										{
											isDifferentFound = true;
											break;
										}
									if(isDifferentFound)
									{
										String columns[] = (messageRows[index].split("\\[#\\]"));
										Invoice row;
										row = new Invoice("0", "", columns.length > 1 ? columns[1] : "", "");
										loaded.add(row);
									}
									String columns[] = (messageRows[index].split("\\[#\\]"));
									Invoice row;
									row = new Invoice(columns.length > 0 ? columns[0] : "", columns.length > 1 ? columns[1] : "", APP.decrypt(APP.decrypt(columns.length > 2 ? columns[2] : "")),
											columns.length > 3 ? columns[3] : "");
									loaded.add(row);
								}
							}
							initResponse = "true";
						}
					}
				}
				catch(Exception ex)
				{
					initResponse = "false";
					ex.printStackTrace();
				}
			}
			return initResponse;
		}

		@Override public void onPostExecute(String response)
		{
			if(progressLog != null)
				progressLog.dismiss();
			if(response.contentEquals("login"))
			{
				APP.updateUserSession(true);
				Intent i = new Intent(context, Main.class);
				i.putExtra("call_type", "login");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			}
			else if(response.contentEquals("true"))
			{
				// Only the list is refreshed here.
				itemRows = loaded;
				itemAdapter.notifyDataSetChanged();
			}
			else
			{
				APP.showStatus(context, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	/**
	 * Each getView call inflates a new view for the row, and the row's amount value picks the
	 * layout.
	 */
	public class MessageAdapter extends BaseAdapter
	{
		public MessageAdapter()
		{
			LayoutInflater.from(context);
		}

		public Object getItem(int position)
		{
			return itemRows.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the item id.
			return position;
		}

		public int getCount()
		{
			return itemRows.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Invoice invoiceRow = itemRows.get(position);
			LayoutInflater inflater;
			View row;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// amount 1 picks c_item_call_center_right and 2 picks c_item_call_center_left;
			// anything else, including the separator value 0, gets the date layout.
			int layoutId = R.layout.c_item_call_center_date;
			if(invoiceRow.amount.contentEquals("1"))
				layoutId = R.layout.c_item_call_center_right;
			else if(invoiceRow.amount.contentEquals("2"))
				layoutId = R.layout.c_item_call_center_left;
			row = inflater.inflate(layoutId, null);
			TextView timeView = (TextView) row.findViewById(R.id.date);
			TextView textView = (TextView) row.findViewById(R.id.text);
			// For separator rows issueDate holds the timestamp, and its date part is shown as the
			// localized today, yesterday or a dd MMM yyyy date.
			if(invoiceRow.amount.contentEquals("0"))
			{
				// Date
				String[] timeSplit = invoiceRow.issueDate.split(" ");
				String[] requiredTimeSplit = timeSplit[1].split(":");
				String finalTimeText = requiredTimeSplit[0] + ":" + requiredTimeSplit[1];
				try
				{
					String relativeText = getRelativeDate(timeSplit[0]);
					// getRelativeDate returns the localized today or yesterday string, or its
					// input unchanged, so comparing with those strings tells which label applies.
					if(relativeText.contentEquals(getResources().getString(R.string.s_today)))
					{
						textView.setText(getResources().getString(R.string.s_today));
					}
					else
					{
						relativeText = getRelativeDate(timeSplit[0]);
						if(relativeText.contentEquals(getResources().getString(R.string.s_yesterday)))
							textView.setText(getResources().getString(R.string.s_yesterday));
						else
						{
							/* Receiving Date */
							Date finalDate = null;
							// Any other date is parsed again as yyyy-MM-dd and formatted as day,
							// abbreviated month and year in the default locale.
							SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
							try
							{
								finalDate = fm.parse(timeSplit[0]);
							}
							catch(ParseException ex)
							{
								ex.printStackTrace();
							}
							/* Formatting to Required Date */
							fm = new SimpleDateFormat("dd MMM yyyy");
							String finalDateText = fm.format(finalDate);
							textView.setText(finalDateText);
						}
					}
				}
				catch(Resources.NotFoundException ex)
				{
					ex.printStackTrace();
				}
				catch(ParseException ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				// For message rows invoiceNumber holds the timestamp and issueDate the text; the
				// last three characters of the time are dropped, so 14:05:30 shows as 14:05.
				String[] timeSplit = invoiceRow.invoiceNumber.split(" ");
				timeView.setText(timeSplit[1].substring(0, timeSplit[1].length() - 3));
				textView.setText(invoiceRow.issueDate);
			}
			return row;
		}
	}

	/**
	 * Classifies a yyyy-MM-dd date against the device clock by comparing year and day-of-year with
	 * today and with today minus one day; a parse failure reaches getView as ParseException.
	 */
	public String getRelativeDate(String currentDate) throws ParseException
	{

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(currentDate);

		Calendar inputCalendar = Calendar.getInstance();
		inputCalendar.setTime(date);
		Calendar filledCalendar = Calendar.getInstance();

		// Calendar.add also rolls the year, so on the first day of a year this calendar holds the
		// previous year and its last day-of-year, and the yesterday check still matches.
		Calendar previousCalendar = Calendar.getInstance();
		previousCalendar.add(Calendar.DATE, -1);

		// Both fields must match, since day-of-year alone would treat the same day in different
		// years as equal.
		if(inputCalendar.get(Calendar.YEAR) == filledCalendar.get(Calendar.YEAR) && inputCalendar.get(Calendar.DAY_OF_YEAR) == filledCalendar.get(Calendar.DAY_OF_YEAR))
		{
			return getResources().getString(R.string.s_today);
		}
		else if(inputCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR) && inputCalendar.get(Calendar.DAY_OF_YEAR) == previousCalendar.get(Calendar.DAY_OF_YEAR))
		{
			return getResources().getString(R.string.s_yesterday);
		}
		else
		{
			return currentDate;
		}
	}
}
