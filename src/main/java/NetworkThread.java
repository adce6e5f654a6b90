import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One background thread sends each request as an HTTP POST and passes the reply on according to
 * the current mode.
 */
final class NetworkThread implements Runnable
{
	private GameMIDlet midlet = null;
	private Vector queue = null;
	private String currentRequest = "";
	private String directRequest = "";
	private int mode = 0;

	public NetworkThread(GameMIDlet midlet)
	{
		queue = new Vector(5, 1);
		this.midlet = midlet;
                //创建一个线程来执行本体
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Modes 3 and 4 replace the pending mode 3 or 4 request instead of queuing it; it is sent once
	 * the queue is empty. Queued requests keep their own mode as their first character, so each
	 * request is sent and read in its own mode.
	 */
	public final synchronized void enqueue(String url, int mode)
	{
            //将url增加到队列中去/或者将当前请求设置为url
		if (mode == 3 || mode == 4)
		{
			directRequest = url;
			this.mode = mode;
		}
		else
		{
			this.queue.addElement(mode + url);
		}

		synchronized (this)
		{
                    //notify唤醒线程
			notify();
		}
	}

	/**
	 * Takes the first queued request into currentRequest and returns the mode it was queued with.
	 */
	private int takeQueued()
	{
            //把当前请求赋值为队列的第一条消息;
		currentRequest = (String)queue.firstElement();
            //并删除该条信息
		queue.removeElement(currentRequest);
		int queuedMode = currentRequest.charAt(0) - '0';
		currentRequest = currentRequest.substring(1);
		return queuedMode;
	}

	public final void run()
	{
		boolean sleep = false;
		HttpConnection conn = null;
		InputStream is = null;
		DataOutputStream os = null;
		int requestMode = 0;
                //死循环
		while (true)
		{
			if (sleep)//为真
			{
				try
				{
					Thread.sleep(3000);

					sleep = false;
				}
				catch (InterruptedException e)
				{
				}
			}
                        //队列不为空
			if (!queue.isEmpty())
			{
				requestMode = takeQueued();
			}
			else
			{
                            //线程同步
				synchronized (this)
				{
					try
					{
						System.gc();
						// A request that came in after the check above is sent without waiting.
						if (queue.isEmpty() && mode == 0)
							wait();
						requestMode = mode;
						mode = 0;
						currentRequest = directRequest;
					}
					catch (InterruptedException e)
					{
						// An interrupted wait makes the next pass pause 3 seconds first.
						sleep = true;
					}
				}

				// A pending mode 3 or 4 request is sent now; one queued meanwhile waits for the next
				// pass.
				if(requestMode == 0 && !queue.isEmpty())
				{
					requestMode = takeQueued();
				}
			}

			try
			{
				String action = null;

				String params = null;
                                //从?处分割出路径
				int qm = currentRequest.indexOf('?');
				// A request without '?' throws here, and the catch turns that into a 3 second
				// pause before the next pass.
				action = currentRequest.substring(0, qm);//获得路径
				params = currentRequest.substring(qm + 1);//获得参数

                                //建立http连接
				conn = (HttpConnection)Connector.open(action);
                                //设置连接参数
				conn.setRequestMethod(HttpConnection.POST);
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("User-Chat-Agent", "nokia40");

				//send post data
				os = conn.openDataOutputStream();//打开一个连接流
				// Each char goes out as two bytes, high then low, after a one-byte byte count. For
				// example, "ab" sends 4, 0, 97, 0, 98.
				if (requestMode == 4)
				{
					char[] buf = params.toCharArray();
					byte[] bytes = new byte[buf.length * 2];
					int i;
                                        //将buf分割存入byte
					for (i = 0; i < buf.length; i++)
					{
						bytes[2 * i] = (byte)(buf[i] / 256);
						bytes[2 * i + 1] = (byte)(buf[i] % 256);
					}

					os.writeByte(bytes.length);

					os.write(bytes);
				}
				else
				{
					os.writeUTF(params);
                                        
				}

				int respCode = conn.getResponseCode();//获取服务器状态码
				if (respCode == HttpConnection.HTTP_OK)
				{
					is = conn.openInputStream();//打开从服务器的数据流
					int rd = 0;
                                        //第一个字节为数据长度
					int length = is.read();
					// The first reply byte is the payload length, so a reply holds at most 255
					// bytes.
					byte[] payload = new byte[length];
					int offset = 0;
					
					while (true)
					{
						rd = is.read(payload, offset, length-offset);
						if (rd < 0)
						{
							// The stream ended before the announced length: the reply is lost.
							throw new IOException("reply cut short");
						}
						else
						{
							offset += rd;

							if(offset >= length)
							{
								String reply = new String(payload);//将payload转换成String
								if (requestMode == 1)
								{
									midlet.responseScreen.joinSeat(reply);
								}
								else if (requestMode == 2)
								{
									midlet.responseScreen.handleMessage(reply);
								}
                                                                else if (requestMode == 3)
								{
									// Mode 3 gets the raw bytes, not the decoded string.
									midlet.tableCanvas.onMessage(payload);
								}
                                                            break;
							}
						}
					}

				}
				else
					throw new IOException("HTTP response code: " + respCode);

			}
			catch (Exception e)
			{

				// Any failure delays the next request by 3 seconds.
				sleep = true;
			}

			try
			{
				if (is != null)
				{
					// Fields are nulled after closing so a later pass does not close them again.
					is.close();
					is = null;
				}

				if (os != null)
				{
					os.close();
					os = null;
				}

				if (conn != null)
				{

					conn.close();
					conn = null;
				}
			}

			catch (Exception e)
			{

				sleep = true;
			}
		}
	}
}
