/*
 * Stand-in for the WorldVibe vibrator, a Bluetooth device that cannot be had here. It is not the
 * device's firmware: given the two streams of the app's RFCOMM socket, it reads what the app
 * sends and answers as the vibrator does. The configuration request (0x45, 2, 7, 5) gets its
 * configuration bytes, the program request (0x45, 2, 6, 4) its four programs (byte 0 the length,
 * 1-2, 3-4, 5-6 the programs 1 to 3, 7 on program 4); each reply goes out as the app's reader
 * takes it, the length byte first on its own, and ends with two CR bytes. It keeps the speeds of
 * each motor packet (69, 4, 1, front, rear, checksum) and the programs of each 119-byte program
 * packet (0x45, 0x75, 8, ...), so a later program request answers what was written.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VibratorDevice extends Thread {

	/** What the device reports about itself: hardware, firmware and motor data. */
	public static final byte[] CONFIGURATION = { 1, 4, 2, 0, 7, 2, 100, 100, 30, 60, 90, 3 };

	private final InputStream fromApp;
	private final OutputStream toApp;
	private volatile boolean running = true;
	private volatile int front, rear;
	private final byte[][] programs = { { 20, 80 }, { 40, 120 }, { 60, (byte) 200 }, new byte[108] };

	public VibratorDevice(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		for (int i = 0; i < 108; i++)
			programs[3][i] = (byte) (i % 2 == 0 ? 50 : 0);
		setDaemon(true);
		start();
	}

	public int frontSpeed() {
		return front;
	}

	public int rearSpeed() {
		return rear;
	}

	/** Program 1 to 4 as the device holds it: two bytes for 1 to 3, 108 for 4. */
	public synchronized byte[] program(int number) {
		return programs[number - 1].clone();
	}

	public void shutdown() {
		running = false;
	}

	private int next() throws IOException {
		while (running) {
			try {
				int b = fromApp.read();
				if (b >= 0)
					return b;
			} catch (IOException writerGone) {
				// The pipe reports the app's last writing thread as dead until another one writes.
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new IOException("device stopped");
	}

	@Override
	public void run() {
		try {
			while (running) {
				if (next() != 0x45)
					continue;
				int kind = next();
				if (kind == 2) {
					int what = next();
					if ((next() ^ 2 ^ what) != 0)
						continue;
					if (what == 7)
						reply(CONFIGURATION);
					else if (what == 6)
						replyPrograms();
				} else if (kind == 4) {
					int[] p = { 4, next(), next(), next(), next() };
					if ((p[0] ^ p[1] ^ p[2] ^ p[3]) == p[4] && p[1] == 1) {
						front = p[2];
						rear = p[3];
					}
				} else if (kind == 0x75) {
					byte[] p = new byte[119];
					p[1] = 0x75;
					for (int i = 2; i < 119; i++)
						p[i] = (byte) next();
					if (p[2] == 8 && p[118] == (byte) (0x75 ^ 8))
						store(p);
				}
			}
		} catch (IOException stopped) {
		}
	}

	private synchronized void store(byte[] p) {
		for (int n = 0; n < 3; n++) {
			programs[n][0] = p[3 + 2 * n];
			programs[n][1] = p[4 + 2 * n];
		}
		System.arraycopy(p, 9, programs[3], 0, 108);
	}

	private void replyPrograms() throws IOException {
		byte[] body = new byte[114];
		synchronized (this) {
			for (int n = 0; n < 3; n++)
				System.arraycopy(programs[n], 0, body, 2 * n, 2);
			System.arraycopy(programs[3], 0, body, 6, 108);
		}
		reply(body);
	}

	/** Sends the length byte alone, then the body and the two CR bytes. */
	private void reply(byte[] body) throws IOException {
		toApp.write(body.length + 3);
		toApp.flush();
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		byte[] rest = new byte[body.length + 2];
		System.arraycopy(body, 0, rest, 0, body.length);
		rest[body.length] = 13;
		rest[body.length + 1] = 13;
		toApp.write(rest);
		toApp.flush();
	}
}
