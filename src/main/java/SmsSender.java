/*
 * Sends one fixed text SMS on a background worker thread, using the same start, stop and pending
 * pattern as the rate loader: start launches or re-triggers the worker, stop clears it, and
 * isStale makes an abandoned thread return at its next checkpoint. sendMessage opens a message
 * connection, builds and sends a text message, stores a serial number in Preferences on success
 * and reports a status text to the LoadingDialog. Every attempt not cut short by isStale ends by
 * calling Converter.instance.smsSendingFinished.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	
	LoadingDialog statusListener;
	
	private static SmsSender instance;
	private Thread worker = null;
	/** Set by a start() that finds the worker busy, so that it runs once more instead of waiting. */
	private boolean pending = false;
	
	public final void setStatusListener(LoadingDialog statusListener) {
		this.statusListener = statusListener;
	}
	
	public static synchronized SmsSender getInstance() {
		if (instance == null) instance = new SmsSender();
		return instance;
	}
	
	/**
	 * Sends once per wake-up; pending keeps a start that arrives during a send from being lost.
	 */
	public final void run() {	
		while (true) {			
			sendMessage();
			if (isStale()) return;
			synchronized (this) {
				try {
					if (!pending) wait();
					pending = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
			if (isStale()) return;
		}
	}
	
	public final void start() {
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		} else {
			synchronized (this) {
				pending = true;
				this.notifyAll();
			}
		}
	}
	
	public final void stop() {
		synchronized (this) {
			worker = null;
			this.notifyAll();
		}
	}
	
	private boolean isStale() {
		synchronized (this) {
			if (Thread.currentThread() != worker) return true;
		}
		return false;
	}
	
	private void sendMessage() {		
		MessageConnection connection = null;
		String address;
		try {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// The checks between steps let stop take effect before the next step, and the finally
			// block still closes an opened connection on these early returns.
			if (isStale()) return;
			
			address = "sms://+70000000000:50000";
			String text = "TEXT";
		
			connection = (MessageConnection) Connector.open(address);
			
			if (isStale()) return;
			
			TextMessage msg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			
			if (isStale()) return;
			
			// The destination is the same address string the connection was opened with.
			msg.setAddress(address);
			
			if (isStale()) return;
			
			msg.setPayloadText(text);
			
			if (isStale()) return;
			
			connection.send(msg);
			
			if (isStale()) return;
			
			// Reached only when send returned without throwing and this thread is still the
			// worker.
			Preferences.setSerialNumber("1");
			statusListener.setStatus("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0431\u044b\u043b\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.");			
			
		} catch (IOException e) {
			statusListener.setStatus("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u0431\u044b\u043b\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.");
        } catch (SecurityException e) {
        	statusListener.setStatus("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u0431\u044b\u043b\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.");
        } catch (Exception e) {
        	statusListener.setStatus("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u0431\u044b\u043b\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.");
        	if (isStale()) return;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Let the application know that the sending attempt is over
		Converter.instance.smsSendingFinished();
	}

}
