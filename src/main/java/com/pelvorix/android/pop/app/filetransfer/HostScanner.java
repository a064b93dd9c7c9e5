/*
 * Scans the 256 addresses of this device's IPv4 /24 subnet for hosts that answer a fixed HTTP
 * request on NetConstants.port. run executes on the executor and submits four batches of 64
 * ProbeTasks. Before starting the next batch it polls every 500 ms until completedProbes reaches
 * 64. Each probe accepts a host only for a 200 status plus a fixed Server header, reads the name
 * from the body, and reports the host unless it is this device. completedProbes and listener
 * callbacks are guarded by lock, and stop ends the scan through the stopped flag and executor
 * shutdown.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION;

import app.taboola.HostInfo;
import app.taboola.NetConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HostScanner implements Runnable {

	public static interface ScanListener {
		void onHostFound(HostInfo hi);
	}

	/**
	 * With 256 addresses this gives 256 / 64 = 4 batches.
	 */
	private static int probesPerBatch = 64;

	/**
	 * Count of last-octet values 0 to 255. Also used to turn a negative signed byte into its
	 * unsigned value.
	 */
	private static int subnetSize = 256;

	private byte[] localIp;

	/**
	 * Guarded by lock. Reset before each batch and incremented by every ProbeTask in its finally
	 * block.
	 */
	private long completedProbes;
	
	private Context context;

	private Object lock = new Object();

	private ScanListener listener = null;

	private ThreadPoolExecutor executor = null;
	
	private boolean stopped = false;

	public HostScanner(Context context, ScanListener listener) {
		this.localIp = getLocalIp(context);
		this.context = context;
		this.listener = listener;
		// An unbounded queue never fills, so the pool never grows past its 5 core threads. The
		// scan itself holds one of them, leaving 4 probes running at a time.
		this.executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS,
				new LinkedBlockingDeque<Runnable>());
	}

	/**
	 * Tries, in order, the NetConstants.localAddress override, the Wi-Fi connection address, then
	 * the network interfaces. Returns null if ctx is null or nothing is found.
	 */
	@SuppressLint("NewApi")
	public static byte[] getLocalIp(Context ctx) {
		byte[] ip = null;

		if (null == ctx) {
			return null;
		}

		// A set transfer address (tests and local runs: loopback) stands for the Wi-Fi address.
		if (null != NetConstants.localAddress) {
			try {
				// A resolution failure returns null without trying the other sources.
				return InetAddress.getByName(NetConstants.localAddress).getAddress();
			} catch (Exception e) {
				return null;
			}
		}

		int build = VERSION.SDK_INT;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		if (null != wm) {
			WifiInfo connectionInfo = wm.getConnectionInfo();
			if (connectionInfo != null) {
				int ipInt = connectionInfo.getIpAddress();

				if (ipInt != 0) {
					ip = new byte[4];
					ip[3] = (byte) (ipInt >> 24);
					ip[2] = (byte) (ipInt >> 16);
					ip[1] = (byte) (ipInt >> 8);
					ip[0] = (byte) (ipInt >> 0);
					return ip;
				}
			}
		}

		try {
			Enumeration<NetworkInterface> enumStar = NetworkInterface.getNetworkInterfaces();
			while (enumStar.hasMoreElements()) {
				NetworkInterface networkInterface = enumStar.nextElement();
				String ifname = networkInterface.getName().toUpperCase();
				// The name is upper-cased, so the prefix checks skip loopback, cellular, USB and
				// PPP interfaces regardless of case.
				if (ifname.equalsIgnoreCase("lo") || ifname.startsWith("RMNET")
						|| ifname.startsWith("USB") || ifname.startsWith("PPP")) {
					continue;
				}
				// On SDK 9 and later, only interfaces that are up and have a 6-byte hardware
				// address are kept.
				if (build >= 9) {
					byte[] hardwareAddress = networkInterface.getHardwareAddress();
					if (hardwareAddress == null || hardwareAddress.length != 6 || !networkInterface.isUp()) {
						continue;
					}
				}
				for (Enumeration enumIpStar = networkInterface.getInetAddresses(); enumIpStar.hasMoreElements();) {
					InetAddress inetAddr = (InetAddress) enumIpStar.nextElement();
					// The first non-loopback IPv4 address of the first kept interface wins.
					if (!inetAddr.isLoopbackAddress() && !(inetAddr instanceof Inet6Address)) {
						return inetAddr.getAddress();
					}
				}
			}
		} catch (Exception e) {
		}

		// Reached when no source matched or the interface enumeration threw.
		return null;
	}

	/**
	 * Builds a dotted string. A negative byte b becomes 256 + b, e.g. (byte) 192 is -64, giving
	 * 256 - 64 = 192; the mask then changes nothing.
	 */
	public static String getLocalIpString(Context context) {
		String ip = null;
		byte[] ba = getLocalIp(context);

		if (null != ba) {
			int b0 = (int) (0x000000FF & (ba[0] >= 0 ? ba[0]
					: (subnetSize + ba[0])));
			int b1 = (int) (0x000000FF & (ba[1] >= 0 ? ba[1]
					: (subnetSize + ba[1])));
			int b2 = (int) (0x000000FF & (ba[2] >= 0 ? ba[2]
					: (subnetSize + ba[2])));
			int b3 = (int) (0x000000FF & (ba[3] >= 0 ? ba[3]
					: (subnetSize + ba[3])));
			ip = "" + b0 + "." + b1 + "." + b2 + "." + b3;
		}

		return ip;
	}

	public void start() {
		try {
			// The scan runs on a pool thread and keeps it until every batch finishes or stop is
			// called.
			executor.execute(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued probes. Nulling context makes
	 * getLocalIpString return null, so probes still finishing report nothing.
	 */
	public void stop() {
		stopped = true;
		executor.shutdownNow();
		executor = null;
		context = null;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Without a local address nothing is scanned.
		if (null == localIp) {
			return;
		}

		try {
			for (int i = 0; i < subnetSize / probesPerBatch; i++) {
				if (stopped) {
					return;
				}
				int b0 = (int) (0x000000FF & (localIp[0] >= 0 ? localIp[0] : (subnetSize + localIp[0])));
				int b1 = (int) (0x000000FF & (localIp[1] >= 0 ? localIp[1] : (subnetSize + localIp[1])));
				int b2 = (int) (0x000000FF & (localIp[2] >= 0 ? localIp[2] : (subnetSize + localIp[2])));
				synchronized (lock) {
					// Reset before submitting, so the count only reflects this batch's probes.
					completedProbes = 0;
				}
				String ip = null;
				for (int j = 0; j < probesPerBatch; j++) {
					// E.g. batch i = 2, j = 5 gives last octet 2 * 64 + 5 = 133, which is also
					// passed as the task's port argument.
					int last = (int) (i * probesPerBatch + j);
					ip = "" + b0 + "." + b1 + "." + b2 + "." + last;
					if (null != executor && !stopped) {
						// Every address is probed, including .0, .255 and this device's own, which
						// is filtered out when reporting.
						executor.execute(new ProbeTask(ip, last));
					}
				}

				// wait until all hosts in this batch have been probed
				while (!stopped) {
					synchronized (lock) {
						// Every task increments the count in finally, so the batch completes even
						// when all probes fail. Discarded tasks never count, but stopped still
						// ends the wait.
						if (completedProbes == probesPerBatch) {
							break;
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ProbeTask implements Runnable {

		String host;
		int port;

		ProbeTask(String host, int port) {
			this.host = host;
			this.port = port;
		}

		@Override
		public void run() {
			DataInputStream dis = null;
			DataOutputStream dos = null;
			Socket sk = null;
			boolean pass = false;
			String name = null;

			try {
				sk = new Socket();

				// Connect gives up after 2 seconds; a refused or timed-out connect throws into the
				// catch.
				sk.connect(new InetSocketAddress(InetAddress.getByName(host),
						NetConstants.port), 2 * 1000);
				if (!sk.isConnected()) {
					throw new Exception("connect timeout!");
				}

				// Each later read may block for at most 10 seconds.
				sk.setSoTimeout(10 * 1000);
				dis = new DataInputStream(sk.getInputStream());
				dos = new DataOutputStream(sk.getOutputStream());

				StringBuilder sb = new StringBuilder();
				sb.append("GET /hostname HTTP/1.1\r\n");
				sb.append("Connection: Keep-Alive\r\n");
				sb.append("Accept-Encoding: gzip\r\n");
				sb.append("User-Agent: Dalvik\r\n");
				sb.append("Host: localhost\r\n");
				// The length counts the body plus its trailing CRLF, e.g. a 10-character body
				// gives 12. The final double CRLF ends the header block.
				sb.append("Content-Length: ").append(NetConstants.requestBody.length() + "\r\n".length()).append("\r\n\r\n");

				dos.write(sb.toString().getBytes("utf-8"));
				dos.write(NetConstants.requestBody.getBytes());
				dos.write("\r\n".getBytes());

				// If the peer closes the connection, readLine returns null, and the resulting
				// exception falls into the catch like any other failure.
				String line = dis.readLine();
				if (line.indexOf("200 OK") == -1) {
					throw new Exception();
				}

				// read till reaching the end of headers
				boolean found = false;
				// Reads until the blank line that ends the headers. The Server header must match
				// the fixed text exactly.
				while (true) {
					line = dis.readLine();
					if (line.length() == 0) {
						break;
					}

					if ("Server: ES Name Response Server".equals(line)) {
						found = true;
					}
				}

				if (!found) {
					throw new Exception();
				}

				// The first body line is taken as the host name.
				name = dis.readLine();
				pass = true;

			} catch (Exception e) {
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					sk.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Holding the lock serializes listener calls and keeps the count update atomic
				// with them.
				synchronized (lock) {
					if (pass) {
						String localIp = getLocalIpString(context);
						if (null != name) {
							// A host is reported only if it has a name and its address differs
							// from this device's address string.
							if (null != localIp && !localIp.equals(host)) {
								HostInfo hostInfo = new HostInfo();
								hostInfo.address = host;
								hostInfo.name = name;
								hostInfo.isLocal = false;
								hostInfo.extra = null;
								if (null != listener) {
									listener.onHostFound(hostInfo);
								}
							}
						}
					}
					
					// Counted whether the probe passed or failed, which is what lets run's batch
					// wait finish.
					completedProbes++;
				}
			}
		}
	}
}
