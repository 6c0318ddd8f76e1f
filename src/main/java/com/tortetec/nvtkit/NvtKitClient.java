/*
 * Sends commands to a device over HTTP and reads its XML replies. The device host comes from
 * NetUtils.getHost(). Each command method builds a "/?custom=1&cmd=N..." URL, fetches it through
 * httpGet, and turns the reply into a ProfileRecord, a Map or a TreeMap. Most command methods
 * treat a reply as successful only when its parsed Status text is "0"; they then return the shared
 * successValue string, and null on any other outcome, so callers test for null. All state is
 * static: the running flag used by startConnection, the socket written by sendHeartbeat, the
 * listener told when a heartbeat fails, and the handler that receives timeout messages from
 * httpGet.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.tortetec.wifi.util.ConnectionListener;
import com.tortetec.wifi.util.FileEntry;
import com.tortetec.wifi.util.NetUtils;
import com.tortetec.wifi.util.ProfileRecord;

public final class NvtKitClient {
	/**
	 * startConnection sets this to true before it starts the heartbeat thread, so a second call
	 * does not start another thread. stopConnection only clears it.
	 */
	static boolean running = false;
	/**
	 * sendHeartbeat writes to this socket, so it must be connected before that call.
	 */
	static Socket socket;
	/**
	 * sendHeartbeat calls onDisconnected on this listener when its write throws. It must be set
	 * through setListener before that happens.
	 */
	private static ConnectionListener listener;
	/**
	 * Receives what=1 messages from httpGet, with obj -1001 on a socket read timeout and -1002 on
	 * a connect timeout. When it is null, no message is posted.
	 */
	static Handler handler;
	/**
	 * Success marker returned by the command methods. Callers compare the result against this or
	 * against null.
	 */
	private static String successValue = "success";
	static int retryCount = 12;
	static int pollCount = 0;
	/**
	 * httpGet uses half of this value (15000 ms) as the connect timeout and the full 30000 ms as
	 * the read timeout.
	 */
	private static int timeoutMs = 30000;


	/**
	 * Sends cmd 3001 with x appended in decimal; for example, x=5 gives "...cmd=3001&par=5".
	 * Returns successValue only when the reply parses and its Status is "0", and null when there
	 * is no reply, the parse fails or the status differs.
	 */
	protected static String sendIntCommand(int x) {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3001&par=" + x);
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return successValue;
	}

	/**
	 * Returns the response body decoded as UTF-8, or null when the enabled check fails, the
	 * response has no entity, or any of the caught exceptions occurs. A new client is built for
	 * each call and shut down in finally, so this also happens on every early return.
	 */
	public static String httpGet(String url) {
		if (bc.getEnabled()) {
			DefaultHttpClient httpClient = null;
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = timeoutMs/2;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = timeoutMs;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// Sets a socket buffer of 10*1024*1024 = 10485760 bytes.
				HttpConnectionParams.setSocketBufferSize(httpParameters, 10*1024*1024);

				HttpGet request = new HttpGet(url);

				httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(request);
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						// EntityUtils.toString reads the whole body before the finally block shuts
						// the connection manager down. Because of this order, the returned string
						// is complete even though the connection is closed afterwards.
						return EntityUtils.toString(entity, "UTF-8");
					}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (SocketTimeoutException e){
				if (handler != null) {
					// The message has what=1 and obj set to the boxed Integer -1001. The null
					// check matters because handler is set only through setHandler.
					Message connectionMsg = handler
							.obtainMessage(1, -1001);
					handler.sendMessage(connectionMsg);
				}

				e.printStackTrace();

				return null;
			} catch (ConnectTimeoutException e){
				if (handler != null) {
					Message connectionMsg = handler
							.obtainMessage(1, -1002);
					handler.sendMessage(connectionMsg);
				}
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

		} else {
			// On the disabled path, no request is made; the method logs and falls through to
			// return null.
			Log.e("NVTKiTModel", "NVTKIT init fail");
		}
		return null;
	}

	/**
	 * Sends cmd 3005 with path, size and time joined by hyphens and inserted as given. For
	 * example, "a", "1024" and "10" give "str=a-1024-10". Success requires Status "0".
	 */
	protected static String sendStringCommand(String path, String size, String time) {
		String s = httpGet("http://" + NetUtils.getHost() + "/?custom=1&cmd=3005&str=" + path + "-" + size + "-" + time);
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return successValue;
	}

	/**
	 * Sends cmd 2007 with par=1 for true and par=0 for false. The request is wrapped between
	 * setStatusLed(false) and setStatusLed(true), and each of those is its own HTTP round trip.
	 * The LED is turned back on both after a missing reply and after a parsed reply. Returns
	 * successValue only when Status is "0".
	 */
	protected static String setMovieRecord(boolean isOn) {
		// The result of the LED call is ignored, so a failed LED request does not stop the main
		// command.
		setStatusLed(false);
		
		if (!isOn) {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2007&par=0");

			if(s == null) {
				setStatusLed(true);
				return null;
			}
			ProfileRecord response = parseResponse(s);

			// Turning the LED back on before the status check means it is restored even when the
			// status is not "0".
			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;

		} else {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2007&par=1");

			if(s == null) {
				setStatusLed(true);
				return null;
			}
			ProfileRecord response = parseResponse(s);

			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;
			setStatusLed(true);

		}
		return successValue;
	}

	/**
	 * Retrieves a list of file entries from an XML feed.
	 */
	private static ArrayList<FileEntry> parseFileList(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Walks pull events until END_DOCUMENT. A start tag named "File" begins a new entry, its
		// child tags fill that entry's fields, and the matching end tag adds it to the list. The
		// list is created only when the START_DOCUMENT event is seen, so the parser must not have
		// been advanced yet.
		ArrayList<FileEntry> file = null;
		FileEntry newFile = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				file = new ArrayList<FileEntry>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// The start-tag test is case-sensitive. Child tags are read only after the first
				// "File" element has started.
				if (name.equals("File")) {
					newFile = new FileEntry();
				} else if (newFile != null) {
					if (name.equals("NAME")) {
						// nextText leaves the parser on the field's end tag, so the loop's next()
						// moves past it.
						newFile.name = parser.nextText();
					} else if (name.equals("FPATH")) {
						newFile.path = parser.nextText();
					} else if (name.equals("SIZE")) {
						newFile.size = parser.nextText();
					} else if (name.equals("TIMECODE")) {
						newFile.timeCode = parser.nextText();
					} else if (name.equals("TIME")) {
						newFile.time = parser.nextText();
					} else if (name.equals("ATTR")) {
						newFile.attr = parser.nextText();
					}
				}

				break;
			case XmlPullParser.END_TAG:


				name = parser.getName();
				// The end-tag match ignores case, unlike the start-tag test at the "File" element.
				if (name.equalsIgnoreCase("File") && newFile != null) {
					file.add(newFile);
				}
			}
			eventType = parser.next();
		}
		return file;
	}

	
	/**
	 * Parses the reply as a DOM and reads only the first LIST element. Returns an empty map when
	 * that element holds neither link tag. Otherwise it returns one entry chosen by the flags: the
	 * movie link wins over the photo link, and when neither flag is set the entry is
	 * "MovieLiveViewLink" mapped to "no link". Returns null on parse errors.
	 */
	private static Map parseLiveViewLinks(String xml, boolean isMovie, boolean isPhoto) {
		Element element;
		Map map = new HashMap();
		String value = null;
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList cmdList = doc.getElementsByTagName("LIST");
			element = (Element) cmdList.item(0);

			if (element.getElementsByTagName("MovieLiveViewLink").getLength() < 1
					&& element.getElementsByTagName("PhotoLiveViewLink").getLength() < 1) {
				return map;
			} else {
				if (isMovie) {
					value = element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent();
					map.put("MovieLiveViewLink", value);					
				} else if (isPhoto) {
					value = element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent();
					map.put("PhotoLiveViewLink", value);					
				} else {
					value = "no link";
					map.put("MovieLiveViewLink", value);
				}				
			}
			return map;

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Starts at most one heartbeat thread while running stays true. After stopConnection, a later
	 * call can start a new thread.
	 */
	public static void startConnection() {
		if (!running) {
			running = true;
			new Thread(new HeartbeatSocketTask()).start();
		}
	}

	/**
	 * Until this is called with a handler, httpGet posts no timeout messages.
	 */
	protected static void setHandler(Handler handler) {
		NvtKitClient.handler = handler;
	}

	public static void setListener(ConnectionListener listener) {
		NvtKitClient.listener = listener;
	}

	/**
	 * Parses a command response into a ProfileRecord.
	 * 
	 * @return the parsed record, or null if the response could not be parsed.
	 */
	public static ProfileRecord parseResponse(String s) {

		// Returns null for null input and for parse errors. Otherwise it returns a record, which
		// may be empty with a null id when the reply holds neither LIST nor Function data. When
		// any LIST element exists, only LIST data is read and Function elements are ignored.
		// Without LIST, each Function element is read in turn, and later ones overwrite fields set
		// by earlier ones.
		ProfileRecord types = new ProfileRecord();
		if (s == null) {
			return null;
		}
		Element element;
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			StringReader sr = new StringReader(s);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList currentFunc = doc.getElementsByTagName("Function");
			NodeList cmdList = doc.getElementsByTagName("LIST");

			if (cmdList.getLength() > 0) {
				// digest list
				for (int i = 0; i < cmdList.getLength(); i++) {

					Node node = cmdList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						element = (Element) node;

						NodeList name = element.getElementsByTagName("Name");
						if (name.getLength() > 0) {

							ArrayList<String> tagList = new ArrayList<String>();
							ArrayList<String> categoryList = new ArrayList<String>();
							for (int j = 0; j < name.getLength(); j++) {
								// Name, Type and Index are paired by their position j inside this
								// LIST. For example, Names [A,B], Types ["4","1"] and Index
								// ["x","y"] give categories [A] and tags ["x"]. The + "" only
								// converts to String.
								if (element.getElementsByTagName("Type").item(j).getTextContent().equals("4")) {
									categoryList.add(element.getElementsByTagName("Name").item(j)
											.getTextContent());
									tagList.add(element
											.getElementsByTagName("Index")
											.item(j).getTextContent() + "");
								}

							}
							types.setTags(tagList);
							types.setCategories(categoryList);

						}

						// Builds one entry for each NAME tag, taking the FPATH, SIZE, TIMECODE,
						// TIME and ATTR tags at the same position. Each of those tags must occur
						// at least as many times as NAME.
						if (element.getElementsByTagName("ALLFile").getLength() > 0) {

							ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
							NodeList fileName = element
									.getElementsByTagName("NAME");
							for (int fl = 0; fl < fileName.getLength(); fl++) {
								FileEntry file = new FileEntry(
										element.getElementsByTagName("NAME")
												.item(fl).getTextContent(),
										element.getElementsByTagName("FPATH")
												.item(fl).getTextContent(),
										element.getElementsByTagName("SIZE")
												.item(fl).getTextContent(),
										element.getElementsByTagName(
												"TIMECODE").item(fl)
												.getTextContent(), element
												.getElementsByTagName("TIME")
												.item(fl).getTextContent(),
										element.getElementsByTagName("ATTR")
												.item(fl).getTextContent());
								fileList.add(file);
							}

							types.setEntries(fileList);

						}

						// Only the first SSID inside each LIST is read. When several LIST elements
						// carry one, the last LIST wins because setTitle overwrites the earlier
						// value.
						if (element.getElementsByTagName("SSID").item(0) != null) {
							types.setTitle(element.getElementsByTagName("SSID")
									.item(0).getTextContent());
						}

						if (element.getElementsByTagName("PASSPHRASE")
								.item(0) != null) {
							types.setSummary(element
									.getElementsByTagName("PASSPHRASE")
									.item(0).getTextContent());
						}

					}

				} // end for cmdList length
				return types;

			} // end if cmdList length > 0


			// digest function

			int len = currentFunc.getLength();
			for (int i = 0; i < len; i++) {

				Node nodeCurrent = currentFunc.item(i);
				if (nodeCurrent.getNodeType() == Node.ELEMENT_NODE) {

					element = (Element) nodeCurrent;

					NodeList cmd = element.getElementsByTagName("Cmd");
					int cmdLen = cmd.getLength();
					// With more than one Cmd, the method builds a map from each Cmd text to the
					// Status text at the same position. For example, Cmd [x,y] with Status [1,0]
					// gives {x=1, y=0}. A repeated Cmd keeps its last Status.
					if (cmdLen > 1) {
						Map mapE = new HashMap();
						for (int j = 0; j < cmd.getLength(); j++) {
							((HashMap<String, String>) mapE).put(element
									.getElementsByTagName("Cmd").item(j)
									.getTextContent(),
									element.getElementsByTagName("Status")
											.item(j).getTextContent());
							
						}
						types.setOptions(mapE);
					} else {

						// set command
						if (element.getElementsByTagName("Cmd").item(0) != null) {
							types.setName(element.getElementsByTagName("Cmd")
									.item(0).getTextContent());
						}

						// set status
						if (element.getElementsByTagName("Status").item(0) != null) {
							types.setId(element.getElementsByTagName("Status")
									.item(0).getTextContent());
						}

						// set value
						if (element.getElementsByTagName("Value").item(0) != null) {
							types.setUrl(element.getElementsByTagName("Value")
									.item(0).getTextContent());
						}

						// set string
						if (element.getElementsByTagName("String").item(0) != null) {
							types.setPath(element.getElementsByTagName("String")
									.item(0).getTextContent());
						}

					}

				}

			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return null;
		}

		return types;

	}

	/**
	 * Same pattern as setMovieRecord, using cmd 2008 with par=1 or par=0.
	 */
	protected static String setDisplayMode(boolean isOn) {
		setStatusLed(false);
		if (!isOn) {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2008&par=0");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;

		} else {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2008&par=1");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;
			setStatusLed(true);

		}
		return successValue;
	}

	/**
	 * Writes the ASCII bytes of "send SockectHB" to the shared socket and calls
	 * listener.onDisconnected when the write throws. The stream is left open because closing a
	 * socket's output stream also closes the socket.
	 */
	public static void sendHeartbeat() {
		OutputStream os = null;
		try {
			os = socket.getOutputStream();
			os.write("send SockectHB".getBytes());
			os.flush();
		} catch (IOException e2) {
			listener.onDisconnected();
			e2.printStackTrace();
		} 
	}

	/**
	 * Concatenates, for every Function element, the first Par1 text followed by "&" and the first
	 * Par2 text. One Function with Par1 "a" and Par2 "b" gives "a&b". Two Functions holding only
	 * Par1 values "a" and "c" give "ac", with no separator. Returns null for null input or parse
	 * errors, and "" when there is no Function.
	 */
	protected static String buildParamString(String xml) {

		Element element;
		DocumentBuilder builder;

		if (xml == null) {
			return null;
		}
		String resultParamString = "";
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList currentFunc = doc.getElementsByTagName("Function");

			int len = currentFunc.getLength();
			for (int i = 0; i < len; i++) {

			Node nodeCurrent = currentFunc.item(i);
			if (nodeCurrent.getNodeType() == Node.ELEMENT_NODE) {

				element = (Element) nodeCurrent;

				NodeList cmd = element.getElementsByTagName("Cmd");

				Node cmdNode = element.getElementsByTagName("Cmd").item(0);
				if (element.getElementsByTagName("Par1").item(0) != null) {
					resultParamString += element.getElementsByTagName("Par1")
							.item(0).getTextContent();
				}

				if (element.getElementsByTagName("Par2").item(0) != null) {
					resultParamString += "&"
							+ element.getElementsByTagName("Par2").item(0)
									.getTextContent();
				}
			}

			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return null;
		}

		return resultParamString;

	}

	/**
	 * Same pattern as setMovieRecord, using cmd 2012.
	 */
	protected static String setSoundMode(boolean isOn) {
		setStatusLed(false);
		if (!isOn) {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2012&par=0");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;

		} else {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2012&par=1");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			setStatusLed(true);

			if(response == null || !"0".equals(response.getId()))
				return null;
			setStatusLed(true);

		}
		return successValue;
	}

	/**
	 * Only clears the flag, which lets a later startConnection start a thread again.
	 */
	public static void stopConnection() {
		running = false;
	}

	/**
	 * Integer.valueOf parses option as a decimal number, so "07" is sent as "par=7". Non-numeric
	 * text throws NumberFormatException before any request is sent, and this method does not catch
	 * it.
	 */
	protected static String setOption(String option) {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2001&par=" + Integer.valueOf(option));

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null || !"0".equals(response.getId()))
			return null;
		return successValue;
	}

	/**
	 * Sends cmd 2015 with par=1 for true and par=0 for false. It does not wrap itself in LED
	 * calls, so it never recurses. Every caller ignores the result.
	 */
	private static String setStatusLed(boolean ledStatus) {
		if (!ledStatus) {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2015&par=0");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			if(response == null || !"0".equals(response.getId()))
				return null;
		} else {
			String s = httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=2015&par=1");

			if(s == null)
				return null;
			ProfileRecord response = parseResponse(s);

			if(response == null || !"0".equals(response.getId()))
				return null;
		}
		return successValue;
	}

	/**
	 * Sends cmd 1001 and returns the NAME, FPATH and FREEPICNUM values read from the first
	 * Function. Returns null when there is no reply, the parse fails, or NAME is absent.
	 */
	protected static Map getFileInfo() {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=1001");
	
		if(s == null)
			return null;
		Map response = parseFileInfo(s);
		
		if(response == null || response.get("NAME") == null) {
			return null;
		}
		return response;
	}
	
	/**
	 * Sends cmd 2017 without a parameter. Success requires Status "0".
	 */
	protected static String sendAction2017() {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2017");

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null || !"0".equals(response.getId()))
			return null;

		return successValue;
	}

	/**
	 * Parses value the same way as setOption and wraps cmd 2002 in LED off/on calls.
	 */
	protected static String setSetting2002(String value) {
		setStatusLed(false);

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2002&par=" + Integer.valueOf(value));

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		
		setStatusLed(true);
		
		if(response == null || !"0".equals(response.getId()))
			return null;

		return successValue;
	}

	/**
	 * Sends cmd 2016. When Status is "0", returns the Value text, which parseResponse stores as
	 * the url; that text is null when the Value tag is absent.
	 */
	protected static String getStatusValue() {
		String s = httpGet("http://" + NetUtils.getHost() + "/?custom=1&cmd=2016");
		if (s == null)
			return null;

		ProfileRecord list = parseResponse(s);

		// return parameter string 
		if (list != null && "0".equals(list.getId())) {
			return list.getUrl();
		}

		return null;
	}

	/**
	 * Same as setSetting2002, using cmd 2003.
	 */
	protected static String setSetting2003(String value) {
		setStatusLed(false);

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2003&par=" + Integer.valueOf(value));

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		
		setStatusLed(true);
		
		if(response == null || !"0".equals(response.getId()))
			return null;

		return successValue;
	}

	/**
	 * Same as setSetting2002, using cmd 2011.
	 */
	protected static String setSetting2011(String value) {
		setStatusLed(false);

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2011&par=" + Integer.valueOf(value));

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		
		setStatusLed(true);
		
		if(response == null || !"0".equals(response.getId()))
			return null;

		return successValue;
	}

	/**
	 * Calls NetUtils.prepare before starting the thread. No flag guards this method, so each call
	 * starts another thread.
	 */
	public static void startStreaming() {
		NetUtils.prepare();
		new Thread(new LogcatMonitor()).start();
	}

	/**
	 * Sends cmd 3004 with value inserted as given. When Status is "0", it also calls
	 * sendModeSwitch, an extra request whose reply is ignored, before returning success.
	 */
	protected static String sendStringCmd3004(String value) {
		String s = httpGet("http://" + NetUtils.getHost() + "/?custom=1&cmd=3004&str=" + value);
		
					
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null) return null;
		if(!"0".equals(response.getId()))
		return null;
		sendModeSwitch();
		return successValue;
	}

	protected static Map getLiveViewLinks() {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=2019");
		// String.valueOf logs "null" when there was no reply, instead of throwing.
		Log.e("asdf", String.valueOf(s));
		if(s == null)
			return null;
		// Each flag records whether the raw reply contains that tag, and the flags choose which
		// link parseLiveViewLinks puts in the map.
		Map response = parseLiveViewLinks(s, NetUtils.containsTag(s, "MovieLiveViewLink"), NetUtils.containsTag(s, "PhotoLiveViewLink"));		
		return response;
	}

	/**
	 * Turns the LED off and sends cmd 3011. The LED is turned back on only once a reply has
	 * parsed, and that happens before the status is checked.
	 */
	protected static String triggerAction3011() {
		setStatusLed(false);
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3011");

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null) return null;
		setStatusLed(true);
		if(!"0".equals(response.getId()))
			return null;

		return successValue;
	}
	
	/**
	 * param is inserted as given, without the Integer parsing that setOption applies.
	 */
	protected static String sendParam3010(String param) {

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3010&par=" + param);
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return successValue;
	}
	
	/**
	 * Sends cmd 3012 and returns the String tag text, which parseResponse stores as the path, when
	 * Status is "0".
	 */
	protected static String getDeviceInfo() {

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3012");
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return response.getPath();
	}
	
	/**
	 * Sends cmd 4003 with param as the str value. Success requires Status "0".
	 */
	protected static String sendStringCmd4003(String param) {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=4003&str=" + param);
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return successValue;
	}

	/**
	 * Uses 5000 ms for both the connect and read timeouts, catches every Exception, and returns
	 * null on failure. Unlike httpGet, it skips the enabled check and posts no handler messages.
	 */
	private static String httpGetWithTimeout(String url) {
		String result = null;
		DefaultHttpClient httpClient = null;
		try {
			HttpGet httpGet = new HttpGet(url);

			HttpParams httpParam = new BasicHttpParams();
			// Set the timeout in millisecond until a connection is established.
			// The default value is zero, that means the timeout is not used.
			final int CONNECTION_TIMEOUT = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParam,
					CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			final int SOCKET_TIMEOUT = 5000;
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);

			httpClient = new DefaultHttpClient(httpParam);

			HttpEntity httpEntity;
			HttpResponse httpResponse = httpClient.execute(httpGet);
			httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Sends cmd 3014 and returns the Cmd-to-Status map that parseResponse builds when a Function
	 * holds more than one Cmd.
	 */
	protected static Map getSettingMap() {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3014");
		
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		
		return response.getOptions();
	}

	/**
	 * Sends cmd 3015 and parses the reply with the pull parser rather than the DOM, so the file
	 * entries come from parseFileList.
	 */
	protected static ProfileRecord getFileListResponse() {
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3015");
		
		if(s == null)
			return null;
		ProfileRecord response = parseFileResponse(s);
		return response;
	}
	
	/**
	 * Reads only the first Function element. The three keys are filled only when NAME is present,
	 * and FPATH and FREEPICNUM are then expected as well. Returns an empty map when there is no
	 * Function or no NAME, and null on parse errors.
	 */
	private static Map parseFileInfo(String fileinfo) {
		
		Element element;
		DocumentBuilder builder;
		Map map = new HashMap();
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			StringReader sr = new StringReader(fileinfo);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList currentFunc = doc.getElementsByTagName("Function");
			
			Node node = currentFunc.item(0);
			element = (Element) node;
			
				if(element != null && element.getElementsByTagName("NAME").getLength() > 0) {
					map.put("NAME", element.getElementsByTagName("NAME").item(0).getTextContent());
					map.put("FPATH", element.getElementsByTagName("FPATH").item(0).getTextContent());
					map.put("FREEPICNUM", element.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
				}
	
			return map;

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}

	private static ProfileRecord parseFileResponse(String s) {
		// Returns null only for null input. On a pull-parser error, the record is still returned,
		// just without entries set.
		ProfileRecord list = new ProfileRecord();
		if (s == null) {
			return null;
		}

		XmlPullParserFactory factory;
		XmlPullParser parser;
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(s.getBytes("UTF_8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			// A null encoding leaves the parser to choose the encoding from the XML itself.
			parser.setInput(is, null);
			
			list.setEntries(parseFileList(parser));

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Uses the 5-second request for cmd 3016. Returns successValue for Status "0" and the raw
	 * Status text for any other status; for example, "3" is returned as "3". Returns null when
	 * there is no reply, the parse fails, or there is no Status.
	 */
	protected static String checkCommandStatus() {
		String s = httpGetWithTimeout("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3016");

		if (s == null) {
			return null;
		}
		
		ProfileRecord pr = parseResponse(s);

		if (pr == null) {
			return null;
		}

		if (pr != null && pr.getId() != null) {
			if (pr.getId().equals("0")) {
				return successValue;
			}
			return pr.getId();
		}
		return null;
		
	}

	/**
	 * Sends cmd 3017 and returns the Value text when Status is "0".
	 */
	protected static String getInfoValue() {
		
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3017");

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null) return null;

		if(!"0".equals(response.getId()))
			return null;

		return response.getUrl();
	}
	
	/**
	 * Sends par=0 when NvtKitFacade.autoPlay is true and par=1 otherwise. The reply is not read.
	 */
	protected static void sendModeSwitch() {
		if(NvtKitFacade.autoPlay) {

			httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=3018&par=0");
		} else {

			httpGet("http://" + NetUtils.getHost() + 
					"/?custom=1&cmd=3018&par=1");
		}
	}
		
	/**
	 * Sends cmd 3021 without a parameter. Success requires Status "0".
	 */
	protected static String sendCommand3021() {

		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3021");

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);

		if(response == null) return null;

		if(!"0".equals(response.getId()))
			return null;
		return successValue;
	}
	
	/**
	 * Returns the Value text without checking Status.
	 */
	protected static String getString3022() {
		
		
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3022");

		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		return response.getUrl();
	}
	
	/**
	 * Sends cmd 3024 and returns the Value text when Status is "0".
	 */
	protected static String getValue3024() {
		
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3024");
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		if(!"0".equals(response.getId()))
			return null;
		return response.getUrl();
	}
	
	/**
	 * Returns "ssid" and "passphrase" taken from the SSID and PASSPHRASE tags inside LIST. Status
	 * is not checked, and either value is null when its tag is missing.
	 */
	protected static Map getWifiSettings() {
		
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3029");
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		Map map = new HashMap();
		map.put("ssid", response.getTitle());
		map.put("passphrase", response.getSummary());
		return map;
	}
	
	/**
	 * Builds an outer map keyed by the i-th Cmd text anywhere in the document, paired with the
	 * i-th Item element. Each value is an inner map from the padded Index to the Id, both taken
	 * from that Item's MenuList elements. Returns null when there is no reply or the parse fails.
	 * Integer.valueOf throws on a non-numeric Index, and this method does not catch it.
	 */
	protected static TreeMap getMenuTree() {
		
		String s = httpGet("http://" + NetUtils.getHost() + "/?custom=1&cmd=3031&str=11223344");
	
		if(s == null){
			return null;
		}
		
		Element element;
		DocumentBuilder builder;
		TreeMap map = new TreeMap();
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			StringReader sr = new StringReader(s);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList rootMenuList = doc.getElementsByTagName("Item");

			if (rootMenuList.getLength() > 0) {
				// digest list
				for (int i = 0; i < rootMenuList.getLength(); i++) {

					Node node = rootMenuList.item(i);
					String value = null;
					TreeMap mapE = new TreeMap();
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						element = (Element) node;
						
						NodeList optionNode = element.getElementsByTagName("MenuList");
						
						if(optionNode.getLength() > 0) {
							
							for(int m = 0; m < optionNode.getLength(); m++) {
								// Reassigning element to the MenuList scopes the Index and Id
								// lookups to that list, where they are paired by position n.
								element = (Element) optionNode.item(m);
								NodeList options = element.getElementsByTagName("Option");
								if(options.getLength() > 0) {
									for(int n = 0; n < options.getLength(); n++) {
										// Indexes below 10 get a leading "0", so "3" becomes "03"
										// and sorts before "12". Without the padding, "12" would
										// sort before "3" in a TreeMap of strings.
										if(Integer.valueOf(element.getElementsByTagName("Index").item(n).getTextContent()) >= 10){
											value = element.getElementsByTagName("Index").item(n).getTextContent();
											((TreeMap<String, String>)mapE).put(value, element.getElementsByTagName("Id").item(n).getTextContent());
										} else {
											value = "0" + element.getElementsByTagName("Index").item(n).getTextContent();
											((TreeMap<String, String>)mapE).put(value, element.getElementsByTagName("Id").item(n).getTextContent());
										}
									}
								}
							}
						}
					}
						((TreeMap<String, TreeMap>)map).put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), mapE);
				}
			}
			return map;

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static String sendCommand3035() {
		
		String s = httpGet("http://" + NetUtils.getHost() + 
				"/?custom=1&cmd=3035");
	
		if(s == null)
			return null;
		ProfileRecord response = parseResponse(s);
		if(response == null) return null;
		// Checking for a null id first keeps the equals call below from dereferencing null.
		if(response.getId() == null) return null;
		if(!response.getId().equals("0"))
			return null;
		return successValue;
	}
}
