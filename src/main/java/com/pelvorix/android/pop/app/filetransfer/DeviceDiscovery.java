package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.DeviceInfo;

import app.taboola.DiscoveryMessage;
import app.taboola.HostInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

public class DeviceDiscovery {
	/**
	 * Shared by the announcer and receiver threads, and replaced or nulled by leaveMulticastGroup,
	 * hence volatile.
	 */
	private volatile MulticastSocket socket;
	private String localAddress;
	private volatile InetAddress group;
	private ReceiveThread receiveThread = null;
	private ReplyWaiter replyWaiter = null;
	/**
	 * Keyed by host address and never cleared, so each address is reported at most once per
	 * instance.
	 */
	private Map<String, HostInfo> foundHosts = new HashMap<String, HostInfo>();
	private DiscoveryListener listener;
	private Thread announceThread = null;
	private volatile boolean stopped = false;
	private volatile DatagramSocket replySocket;

        public DeviceDiscovery() {
        	try {
                 // This address picks the multicast interface, is the bind address for port 6123,
                 // and filters out this device's own announcements.
                 localAddress = DeviceInfo.getLocalIpAddress();
                 WifiManager wifiManager = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                 wifiManager.getDhcpInfo();
                 // Any IOException is only printed, so the object is left with whatever socket
                 // state was reached.
                 joinMulticastGroup();
        	} catch (IOException e) {
			e.printStackTrace();
		}
    }
	   
       /**
        * Port 6343 is also the destination of announcements, so datagrams from other devices'
        * announcers arrive on this socket.
        */
       private void joinMulticastGroup() throws IOException {
    	   if (null == group) {
    		   group = InetAddress.getByName("224.0.0.1");
    	   }
    	   
    	   if (null != socket) {
    		   leaveMulticastGroup();
    	   }
    	   
	        socket = new MulticastSocket(6343);
	        // Sent and received on the interface of this device's address (a loopback one for tests).
	        InetAddress local = InetAddress.getByName(localAddress);
	        // A loopback local address selects the loopback interface; otherwise the interface
	        // that owns the local address is used.
	        socket.setNetworkInterface(NetworkInterface.getByInetAddress(local.isLoopbackAddress() ? InetAddress.getLoopbackAddress() : local));
	        socket.joinGroup(group);
       }
       
       /**
        * Errors from leaveGroup are caught separately so close still runs. Nulling socket and
        * group makes the announcer's null check skip sending.
        */
       private void leaveMulticastGroup() {
    	   if (null != socket) {
    		   try {
    			   try {
    				   socket.leaveGroup(group);
    			   } catch (Error e) {
    				   e.printStackTrace();
    			   }
    			   socket.close();
    		   } catch (Throwable e) {
    			   e.printStackTrace();
    		   }
    		   
    		   socket = null;
    		   group = null;
    	   }
       }
       
       /**
        * Only sets the flag, without interrupting the thread, so the announcer exits once its
        * current sleep ends, up to 3 seconds later.
        */
       private void stopAnnouncing() {
	       this.stopped = true;
    	   this.announceThread = null;
       }
       
       /**
        * The receiveThread field doubles as the run flag, and the thread reads the socket opened
        * by the constructor.
        */
       public void startReceiving() {
    	   receiveThread = new ReceiveThread();
           receiveThread.start();
       }

   	   public void setListener(DiscoveryListener listener) {
   		   this.listener = listener;
   	   }
   	   
   	   /**
   	    * Sends the two bytes "OK" to port 6123, where the peer's ReplyWaiter listens. The socket
   	    * is closed in finally whether the send succeeds or fails.
   	    */
   	   public void sendReply(HostInfo hi) {
   		   DatagramSocket socket = null;
   		   try {
   			   socket = new DatagramSocket(new InetSocketAddress(localAddress, 6123));
			   InetAddress address = InetAddress.getByName(hi.address);
			   byte[] b = "OK".getBytes();
		       DatagramPacket datagramPacket = new DatagramPacket(b, b.length, address, 6123);
		       socket.send(datagramPacket);
   		   } catch (IOException e) {
			e.printStackTrace();
          } finally {
        	  if (socket != null) {
        		  socket.close();
        	  }
          }
   	   }
       
       /**
        * Resetting stopped lets announcing restart after a stop. The ReplyWaiter is created first,
        * so the reply port is bound before any announcement goes out.
        */
       public void startAnnouncing(final String deviceName) {
    	   stopped = false;
    	   replyWaiter = new ReplyWaiter();
    	   replyWaiter.start();
    	   
    	   announceThread = new Thread() {
    		   @Override
    		   public void run() {
    	        	try {
    	        		while (!stopped) {
		    		     	String content = null;
		    		    	DiscoveryMessage dm = new DiscoveryMessage();
		    		    	dm.deviceName = deviceName;
		    		    	dm.hostAddress = localAddress;
		    		    	dm.action = "receive";
		    		    	content = dm.encode();
		    		    	
	    		    	   	byte[] b = content.getBytes();
	    	 		        DatagramPacket datagramPacket = new DatagramPacket(b, b.length, group, 6343);
	    	 		        // leaveMulticastGroup may null or close the socket at any time, so
	    	 		        // sending is skipped rather than attempted on it.
	    	 		        if (null != socket && !socket.isClosed()) {
	    	 		        	socket.send(datagramPacket);
	    	 		        }
	    		    	   // An interrupt during this sleep lands in the catch and ends
	    		    	   // announcing.
	    		    	   Thread.sleep(3000);
    	        		}
	        		} catch (Exception ex) {
	        			ex.printStackTrace();
	        		}
    		   }
    	   };
    	   
    	   announceThread.start();
       }
       
       /**
        * Nulling receiveThread is the stop signal. Closing the socket then unblocks receive(),
        * which throws and ends the thread. Announcing stops too, and the reply port is freed.
        */
       public void stopReceiving() {
    	   receiveThread = null;
    	   stopAnnouncing();
    	   if (replySocket != null) {
    		   replySocket.close();
    	   }
    	   leaveMulticastGroup();
       }
       
    class ReceiveThread extends Thread {
        
       @Override
       public void run() {
    		try {
                byte[] buf = new byte[8192];
                DatagramPacket pack = new DatagramPacket(buf, buf.length);
                while (receiveThread != null) {
                    // receive shrinks the length to the last packet's size. Without this reset,
                    // after a 40-byte packet a later 100-byte packet would be cut to 40 bytes.
                    pack.setLength(buf.length);
                    
                    socket.receive(pack);
                    
                    // Rechecked after the blocking receive, so a packet that arrives after
                    // stopReceiving is not handled.
                    if (receiveThread == null) {
                           return;
                    }
                    
                    String content = new String(buf, 0 , pack.getLength());
                    
                    // ignore our own announcements
                    if (localAddress.equals(pack.getAddress().getHostAddress())) {
                           continue;
                    }
                    
                    // Only messages whose action is "receive" are handled; others are dropped.
                    DiscoveryMessage discoveryMsg = new DiscoveryMessage(content);
                    if (discoveryMsg.action.equals("receive")) {
                      if (!foundHosts.containsKey(discoveryMsg.hostAddress)) {
                    	  HostInfo info = new HostInfo();
                    	  info.address = discoveryMsg.hostAddress;
                    	  info.name = discoveryMsg.deviceName;
                    	  info.isLocal = false;
                    	  info.extra = null;
                    	  foundHosts.put(discoveryMsg.hostAddress, info);
                    	  // Called on this thread without a null check, so setListener must come
                    	  // before the first host is found.
                    	  listener.onDeviceFound(info);
                    	  // The "OK" reply lets the announcing host's ReplyWaiter stop its
                    	  // announcing.
                    	  sendReply(info);
                     }
                }
             }
         } catch (Exception ex) {
        	 ex.printStackTrace();
         }
       }
    }
    
    /**
     * Waits for a single datagram. The socket is then closed whatever arrived, and only an exact
     * "OK" stops announcing.
     */
    class ReplyWaiter extends Thread {
    	// Bound before the thread starts, so that stopReceiving always finds the port to free.
    	ReplyWaiter() {
    		try {
    			replySocket = new DatagramSocket(new InetSocketAddress(localAddress, 6123));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}

    	@Override
    	public void run() {
    		// The local copy lets finally close this thread's socket even if a later
    		// startAnnouncing replaces the field.
    		DatagramSocket socket = replySocket;
    		try {
			     
   			     byte[] buffer = new byte[1024];
   			     DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
   			     // Blocks until a datagram arrives, or until stopReceiving closes the socket and
   			     // the resulting exception lands in the catch.
   			     socket.receive(datagramPacket);
   			     String s = new String(datagramPacket.getData(), 0,
   			                datagramPacket.getLength());
   			     if ("OK".equals(s)) {
   			    	 stopAnnouncing();
   			     }
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} finally {
    			if (socket != null) {
    				socket.close();
    			}
    		}
    	}
    }
    
    /**
     * Invoked on the receive thread, once per newly seen host address.
     */
    public interface DiscoveryListener {
    	public void onDeviceFound(HostInfo hi);
    }
}
