/*
 * Exchanges JSON request and response frames with a device over a Bluetooth socket and posts the
 * reassembled reply to an Android Handler. Callers call setSocket and setFsuId, then
 * openInputStream, then startReading, which starts a thread that polls the input stream and
 * appends each chunk to receivedMsg. sendCommand records the pending request type, clears
 * receivedMsg and writes the frame. Three seconds after the last chunk, a Timer calls
 * dispatchResponse, which stops the reader, matches and joins the paged reply through
 * parseResponse and sends it to the handler. Because the reader stops at each dispatch,
 * startReading must run again before the next reply can be received.
 */
package com.zalritor.ui.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothHelper {	
	private InputStream inputStream;
	/**
	 * Holds text gathered by the reader thread since the last send or dispatch; the reader thread
	 * appends to it, and the timer thread reads and clears it.
	 */
	private String receivedMsg = "";
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private boolean connected = false;
	private boolean reading = true;
	private boolean ready = false;
	/**
	 * Set by dispatchResponse and cleared by startReading; the read loop checks it before each
	 * read or sleep and exits once it is true.
	 */
	private boolean stopped = false;

    /**
     * Replaced on every received chunk, so dispatch happens 3 s after the last chunk; it is null
     * when no dispatch is pending.
     */
    private Timer timeoutTimer = null;
	
//  1: SHOW  ; 2: GET_LOGININFO ; 3: GET_DATA ; 4: GET_HISDATA ;
//  5: SET_POINT ; 6: SET_FSUREBOOT ; 7: TIME_CHECK  ； 8: SET_THRESHOLD  ;  9: GET_THRESHOLD
// 0: no pending request
	private int messageType = 0;		
	private String fsuId = "";
	private int pageCount = 1;
	/**
	 * Receives a message whose what is messageType, with the joined reply under the key msg_info,
	 * or an empty message with what 0 when nothing matched.
	 */
	private Handler handler = null;
	
	public BluetoothHelper(Handler handle) {
		fsuId = "";
		messageType = 0;	
		handler = handle;
	}


	/**
	 * Returns the concatenated json fields of the reply pages for the pending messageType, or an
	 * empty string when no frame acknowledges it. Example: frames for page 2 (json B) and then
	 * page 1 (json A), both with sum 2, give AB.
	 */
	public String parseResponse(String receiveStr) {
	    String strRet = "";

        // First Del the '\0' + head, like ('\0','\0','\0','.')
        int nIndex = receiveStr.indexOf("{");
		Log.d("BTHelper", "nIndex="+nIndex);
        // Drops any bytes before the first brace; when there is no brace, indexOf gives -1 and max
        // keeps the whole string.
        String strDelMsg = receiveStr.substring(Math.max(nIndex, 0));
		Log.d("BTHelper", "strDelMsg="+strDelMsg);
		// Frames are separated by the two characters LF then CR, in that order.
		String msgArray[] = strDelMsg.split("\n\r");
        int sum = 0;
        boolean matched = false;
        for(int i=0;i<msgArray.length;i++) {
				Log.d("BTHelper", "msgArray["+i+"]="+msgArray[i]);
	        	String jsonStr = msgArray[i];
	        	// A frame that isn't valid JSON, or lacks sum or msgid, is logged and skipped.
	        	try {
					JSONObject json = new JSONObject(jsonStr);;						
					// Each parsed frame overwrites sum, so after the break it holds the page count
					// of the matching acknowledgement.
					sum = json.getInt("sum");
					String msgId = json.getString("msgid"); 

					if ((msgId.equals("SHOW_ACK") && messageType == 1) ||
							(msgId.equals("GET_DATA_ACK") && messageType == 3) ||
							(msgId.equals("GET_HISDATA_ACK") && messageType == 4) ||
							(msgId.equals("GET_LOGININFO_ACK") && messageType == 2) ||
							(msgId.equals("SET_POINT_ACK") && messageType == 5) ||
							(msgId.equals("SET_FSUREBOOT_ACK") && messageType == 6) ||
							(msgId.equals("TIME_CHECK_ACK") && messageType == 7) ||
                            (msgId.equals("SET_THRESHOLD_ACK") && messageType ==8) ||
                            (msgId.equals("GET_THRESHOLD_ACK") && messageType ==9)) {
	        			Log.d("BTHelper", "MSGID equals,break;");
	        			matched = true;
						break;
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}						
	        }

			// No acknowledgement for the pending request: nothing to collect
			if (!matched) {
				sum = 0;
			}
			
			if (sum == 0) {
				strRet = "";
				return strRet;
			}

			// Concatenate the "json" parts in page order
			for (int j=0; j<sum ; j++) {
				for(int i=0;i<msgArray.length;i++) {
					Log.d("BTHelper", "msgArray["+i+"]="+msgArray[i]);
					String jsonStr = msgArray[i];
					try {
						JSONObject json2 = new JSONObject(jsonStr);									
						int page = json2.getInt("page");
						String jsonString = json2.getString("json");
						if (page == j+1) {
							strRet += jsonString;
						    break;
						}
					}  catch (JSONException e) {
						e.printStackTrace();
					}						
				}			
			}
			Log.d("BTHelper", "strRet="+strRet);
			
			return strRet;
	}
	
	/**
	 * Runs on the Timer thread. Setting stopped ends the read loop, and the 100 ms pause equals
	 * the reader's poll interval. With no pending request (messageType 0), nothing is sent to the
	 * handler.
	 */
	public void dispatchResponse(String receiveStr) {
		stopped = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (messageType != 0) {
			String finalStr = parseResponse(receiveStr);
			// An empty result clears the pending type, so a later reply is not dispatched, and
			// signals the handler with what 0.
			if (finalStr.length() <=0 ) {
			    messageType = 0;
				handler.sendEmptyMessage(0);
				return ;
			}
			Bundle bundle = new Bundle();
			bundle.putString("msg_info", finalStr);
			Message msg = new Message();	
			msg.setData(bundle);	
			msg.what = messageType;	
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns 0 without sending when no socket is set, and 1 otherwise, including when the write
	 * throws IOException, which is caught. Types 5 and 8 index into parameters split on commas and
	 * need at least 6 and 8 fields; fewer throws ArrayIndexOutOfBoundsException. A type outside 1
	 * to 9 writes zero bytes.
	 */
	public int sendCommand(int message_type, String parameters, boolean allowFilter) {
        if (socket == null) {
        	return 0;
        }
        
        // Set before writing, so a reply that arrives afterwards is matched against this request.
        messageType = message_type;
        String sendStr = "";
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date nowDate = new Date();
        // Local time; only the type 7 frame uses it.
        String dt = sdf.format(nowDate);
        
        switch(messageType) {
       // 1: show  ; 2: login ; 3: get_data ; 4: get_hisdata ;
       // 5: set_point ; 6: set_fsureboot ; 7: time_check ; 8: set_threshold ; 9: get_threshold       
        
            case 1: {
        	sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"SHOW"+"\""+","+"\""+"json"+"\""+ ":"+"\""+"{"+"\""+"Debug"+"\""+":"+"0}"+"\""+"}";
        	break;
       }
        
            case 2: {
        	sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"GET_LOGININFO"+"\""+","+"\""+"json"+"\""+ 
		        ":"+"\""+"{\"fsuid\":\""+fsuId+"\",\"fsucode\":"+fsuId+"}\",\"sum\":1,\"page\":1}";
        	break;
        }       
            case 3: {
        	sendStr = "{"+"\""+"msgid"+"\":\"GET_DATA\",\"json\":\"{"+"\"fsuid"+"\":\""+fsuId+"\",\"devicelist\":[{\"id\":\"99999999999999\","+
		    "\"code\":\"99999999999999\"}],\"ids\":[]}\",\"sum\":1,\"page\":1}";
        	break;
        }       
            case 4: {
        	sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"GET_HISDATA"+"\""+","+"\""+"json"+
			"\":\"{\"fsuid\":\""+fsuId+"\",\"fsucode\":\""+fsuId+"\",\"starttime\":\"2005-01-01 01:01:31\",\"endtime\":\"2005-04-17 14:01:31\""+
        	",\"devicelist\":[{\"id\":\"99999999999999\",\"code\":\"99999999999999\"}],\"ids\":[]}\",\"sum\":1,\"page\":1}";
        	break;
        }       
            case 5: {
        	String params[] = parameters.split(",");
        	sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"SET_POINT"+"\""+","+"\""+"json"+
			"\":\"{\"fsuid\":\""+fsuId+"\",\"fsucode\":\""+fsuId+"\",\"devicelist\":[{\"id\":\""+params[0]+"\",\"code\":\""+params[1]+"\",\"tsemaphore\":[{\"type\":\""+params[2]+"\",\"id\":\""+params[3]+"\",\"setupval\":\""+params[4]+"\",\"status\":\""+params[5]+"\"}]}]}\",\"sum\":1,\"page\":1}";
        	break;
        }       
         case 6: {
        	sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"SET_FSUREBOOT"+"\""+","+"\""+"json"+"\""+ 
		        ":"+"\""+"{\"fsuid\":\""+fsuId+"\",\"fsucode\":"+fsuId+"}\",\"sum\":1,\"page\":1}";
        	break;
        }       
        case 7: {
        	sendStr = "{\"msgid\":\"TIME_CHECK\",\"json\":\"{\"fsuid\":\""+fsuId+"\",\"fsucode\":"+fsuId+",\"time\":\""+dt+"\"}\",\"sum\":1,\"page\":1}";
        	break;
        }       
        case 8: {
	        String params[] = parameters.split(",");
		    sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"SET_THRESHOLD"+"\""+","+"\""+"json"+
				"\":\"{\"fsuid\":\""+fsuId+"\",\"fsucode\":\""+fsuId+"\",\"devicelist\":[{\"id\":\""+params[0]+"\",\"code\":\""+params[1]+"\",\"threshold\":[{\"type\":\""+params[2]+"\",\"id\":\""+params[3]+"\",\"threshold\":\""+params[4]+"\",\"absoluteval\":\""+params[5]+"\",\"relativeval\":\""+params[6]+"\",\"status\":\""+params[7]+"\"}]}]}\",\"sum\":1,\"page\":1}";
		    break;
        }       
        case 9: {
			parameters.split(",");
			sendStr = "{"+"\""+"msgid"+"\""+":"+"\""+"GET_THRESHOLD"+"\""+","+"\""+"json"+
					"\":\"{\"fsuid\":\""+fsuId+"\",\"devicelist\":[{\"id\":\"99999999999999\",\"code\":\"99999999999999\"}],\"ids\":[]}\",\"sum\":1,\"page\":1}";
			break;
		}
	   }
        
	   Log.d("BTHelper", "sendStr = "+sendStr);
	   
	   OutputStream outStream;		
	   try {
			outStream = socket.getOutputStream();
			// Encoded with the platform default charset.
			byte[] fbBytes0 = sendStr.getBytes();
			// Expand every LF to CR LF
		    int cb = 0;
		    for(int i=0;i<fbBytes0.length;i++) {
		  	    if (fbBytes0[i] == 0x0A)   cb ++;
		    }
		    byte[] fbBytes = new byte[fbBytes0.length+cb];
		    int j=0;
		    for(int i=0;i<fbBytes0.length;i++) {
				if (fbBytes0[i] == 0x0A) {
				   fbBytes[j] = 0x0D;
				   j++;
				   fbBytes[j] = 0x0A;
				}
				else {
					fbBytes[j] = fbBytes0[i];
				}
				j++;
	        }
			
			// Cleared just before writing, so leftover text from an earlier exchange does not join
			// the new reply.
			receivedMsg = "";
		    outStream.write(fbBytes);
		} catch (IOException e) {
		}	   
	   
		return 1;
	}
	
	/**
	 * Built in an instance initializer so the Runnable can use this instance's fields; each
	 * startReading runs it on a new thread.
	 */
	Runnable readTask;
	{
		readTask = new Runnable() {
			public void run() {
				byte[] buffer = new byte[1024];
				int count;
				reading = true;
				try {
					while(true) {
						// Polling available() keeps the loop from blocking in read, so it notices
						// stopped within about 100 ms even when no data arrives.
						if (inputStream.available() == 0) {	
							if (stopped) { 
								stopTimer();
								return ; 
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {		
							if(stopped) {
								stopTimer();
								return ; 
							}
									
							// Reads at most 1024 bytes, and the chunk is decoded on its own with
							// the default charset.
							count = inputStream.read(buffer);
							// Dispatch the collected message 3 s after the last received chunk
							if (timeoutTimer == null) {
								timeoutTimer = new Timer();
								  timeoutTimer.schedule(new TimerTask() {
								 
								   @Override
								   public void run() {								 
									   dispatchResponse(receivedMsg);			
									   receivedMsg = "";
								   }
								  }, 3000);
							}
							else {
								timeoutTimer.cancel();
								timeoutTimer = null;
								timeoutTimer = new Timer();
								  timeoutTimer.schedule(new TimerTask() {
								 
								   @Override
								   public void run() {								 
									   dispatchResponse(receivedMsg);			
									   receivedMsg = "";
								   }
								  }, 3000);
							}
							
							String s0 = new String(buffer, 0, count);
					
							receivedMsg += s0;
							
							Log.d("hwl", "s0 = "+s0);
							Log.d("hwl", "smsg = "+receivedMsg);
						}
					}
				} catch (IOException e) {
					
				}
			}
		};
	}
	
	
	/**
	 * Clears stopped first; otherwise, after a previous dispatch, the new thread would exit at its
	 * first check.
	 */
	public boolean startReading() {	
		stopped = false;
		new Thread(readTask).start();
		return true;
	}
	
	/**
	 * Must follow setSocket; returns false when the socket can't supply its input stream.
	 */
	public boolean openInputStream() {
		try {
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	/**************************************************
	 * Setters
	 **************************************************/
	public void setFsuId(String value) {
		this.fsuId = value;
	}
	
	public void setSocket(BluetoothSocket value) {
		this.socket = value;
	}

	/**
	 * Cancelling the Timer also ends its background thread once any running task finishes, and
	 * clearing the field makes the next chunk create a new one.
	 */
	private void stopTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
}
