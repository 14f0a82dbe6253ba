/*
 * Downloads a text table of currency rates over HTTP on one background worker thread, parses each
 * line into a name and a rate, and hands the table to Preferences and UnitConverter. getInstance
 * gives the one shared loader. start launches the worker or wakes it for another run, and stop
 * detaches it. run calls fetchRates and then waits, and isStale compares the current thread with
 * worker, so a stopped or replaced thread quits at its next checkpoint. Progress and results go to
 * the LoadingDialog given to setStatusListener, which must be set before start.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CurrencyRatesLoader implements Runnable {
	
	/**
	 * Receives setText progress strings and setStatus keys from the worker thread.
	 */
	LoadingDialog statusListener;
	
	private static CurrencyRatesLoader instance;
	/**
	 * The thread currently allowed to work; null means none was started or stop was called.
	 */
	private Thread worker = null;
	/** Set by a start() that finds the worker busy, so that it runs once more instead of waiting. */
	private boolean pending = false;
	
	private CurrencyRatesLoader() {
	}
	
	public static synchronized CurrencyRatesLoader getInstance() {
		if (instance == null) instance = new CurrencyRatesLoader();
		return instance;
	}
	
	/**
	 * Each pass fetches once and then waits on this until start sets pending or stop clears
	 * worker; pending keeps a start that arrived during a fetch from being lost.
	 */
	public final void run() {	
		while (true) {			
			fetchRates();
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
	
	private void fetchRates() {		
		HttpConnection connection = null;
		String url;
		DataInputStream dis;
		RecordStore store = null;
		String str;
		byte[] b;
		
		try {
			// The pause lets a quick stop or repeated start cancel the run before any network work
			// begins.
			Thread.sleep(800);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if (isStale()) return;
		
		//Open Connection
		try {
			url = "http://rates.example/FOR_data/HandyConverter_WMS/Currencies_Data.txt";
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			dis = new DataInputStream(connection.openInputStream());
		} catch (Exception e) {
			statusListener.setStatus("INET_UNAVAILABLE");
			e.printStackTrace();
			try {
				if (connection != null) connection.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return;
		}
		
		//Receiving Data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// size counts the bytes read, and chunks limits progress updates to once per 500 more
		// bytes, after 501, 1001, 1501 and so on.
		double size = 0;
		int next = 0;
		int chunks = 1;
	  	try
		{
			// Inside the try, so a cancel right after opening closes the connection too.
			if (isStale()) return;
			
	  		while((next=dis.read()) != -1)
	  		{
	  			baos.write(next);
                size++;
                if (baos.size() > 500*chunks){
                	chunks++;
                	// Kilobytes rounded down to one decimal: 1536 bytes gives (int)(15.0)/10.0 =
                	// 1.5.
                	statusListener.setText(Double.toString((int)(size/1024.0*10.0)/10.0) + " Kb");	                	
                }
	  		}
	  	} catch (IOException e) {
	  		e.printStackTrace();		  		
	  		statusListener.setStatus("INET_UNAVAILABLE");
	  		return;
	  	} finally {
	  		try {
	  			dis.close();
	  			connection.close();
	  		} catch (IOException e) {
	  			e.printStackTrace();
	  		}
	  	}
		
	  	if (isStale()) return;
		
		statusListener.setText(Double.toString((int)(size/1024.0*10.0)/10.0) + " Kb");
		str = new String(baos.toByteArray());
		
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//parse str
		String currencyDate;
		int lines;
		Object[][] currencyRates;
		try {
			int firstCommaPos, lastCommaPos;
			String temp;
			// Parsing starts at the first "Date"; the date is the text after the last comma of
			// that line, minus the line's final character, so "Date,a,b\r" yields "b".
			firstCommaPos = str.indexOf("Date");
			temp = str.substring(firstCommaPos);
			lastCommaPos = temp.substring(0,temp.indexOf("\n")).lastIndexOf(',');
			currencyDate = temp.substring(0,temp.indexOf("\n")).substring(lastCommaPos+1,temp.substring(0,temp.indexOf("\n")).length()-1);		
			
			//calculate number of currencies
			int empty_lines = 2;
			lines = 0;		
			
			String section = new String(temp);
			
			// Counts the newlines from the Date line onward and subtracts the two skipped lines,
			// so 5 newlines give lines = 3 and 4 rows; the extra row is reserved for the inserted
			// Canadian Dollar entry.
			while (temp.indexOf((char)10) > -1) {
				temp = temp.substring(temp.indexOf((char)10)+1);
				lines++;
			}
			lines -= empty_lines;			
			
			currencyRates = new Object[lines + 1][2];
			
			temp = section.substring(section.indexOf((char)10)+1);
			temp = temp.substring(temp.indexOf((char)10)+1);
			
			boolean isFirst = true;
			for (int x=0; x<currencyRates.length; x++) {
				String name, rate;
				
				name = temp.substring(0,temp.indexOf(","));
				
				int n = name.indexOf("(");				
				// Before the first name starting with 'C', a "Canadian Dollar" row with rate 1 is
				// inserted, and x advances so that name lands in the next row.
				if (name.charAt(0) == 'C' && isFirst) {
					currencyRates[x][0] = "Canadian Dollar";
					currencyRates[x][1] = new Double(1);
					x++;
					isFirst = false;
				}				
								
				// Drops a trailing parenthesised part, so "Euro (EUR)" becomes "Euro "; a name
				// with text after ")" is kept whole.
				if (n == -1) {
					currencyRates[x][0] = name;
				} else {
					int n1 = name.indexOf(")");
					if (name.length()-1 != n1) {
						currencyRates[x][0] = name;
					} else {
						currencyRates[x][0] = name.substring(0, n);
					}
				}
				
				rate = temp;
				
				// Cuts the line before the character preceding \n; the last line, which has no \n,
				// is kept whole.
				if (rate.indexOf("\n") > -1 ) {
					rate = rate.substring(0,rate.indexOf("\n")-1);
				}	
				
				// Takes the last comma field that is not "NA": for "Euro,1.2,NA,NA" both NA fields
				// are dropped and 1.2 is parsed.
				n = rate.lastIndexOf(',');
				String r = rate.substring(n+1);
				while (r.equals("NA")) {
					n = rate.lastIndexOf(',');
					rate = rate.substring(0,n);
					n = rate.lastIndexOf(',');
					r = rate.substring(n+1);
				}
				n = rate.lastIndexOf(',');
		
				currencyRates[x][1] = new Double(Double.parseDouble(rate.substring(n+1)));
				
				temp = temp.substring(temp.indexOf((char)10)+1);
			}
		} catch (RuntimeException e) {
			statusListener.setStatus("INET_UNAVAILABLE");
			e.printStackTrace();
			return;
		}
		
		try {
			store = RecordStore.openRecordStore(UnitConverter.getSettingsStoreName(), true);
			// Appends one record holding the currency count cast to a byte, so only its low eight
			// bits are kept.
			b = new byte[1]; b[0] = (byte) lines;
			store.addRecord(b, 0, b.length);				
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		
		// A stopped or replaced worker publishes nothing, so only the current worker updates the
		// shared rate tables.
		if (isStale()) return;
		
		statusListener.setStatus("CURR_UPD_SUCC");
		
		Preferences.setCurrencyDate(currencyDate);
		UnitConverter.setCurrencyRates(currencyRates);
		UnitConverter.saveCurrencyRates();
		UnitConverter.unitTables[0] = currencyRates;
	}
	
	/**
	 * Creates a worker on the first call or after stop; otherwise it marks a pending run and wakes
	 * the waiting worker.
	 */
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
	
	/**
	 * Clearing worker makes isStale true for the running thread, and notifyAll wakes it from wait
	 * so run returns.
	 */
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
	
	public final void setStatusListener(LoadingDialog statusListener) {
		this.statusListener = statusListener;
	}

}
