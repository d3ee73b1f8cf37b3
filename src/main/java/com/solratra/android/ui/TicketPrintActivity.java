package com.solratra.android.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solratra.android.R;
import com.solratra.android.utils.Exchanger;
import com.solratra.business.features.CSQTicket;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TicketPrintActivity extends BaseActivity {
	
	public static final String CLASS_TAG = TicketPrintActivity.class.getName();
	
	private RelativeLayout progressView;
	private RelativeLayout reprintView;
	private RelativeLayout retryView;
	
	private Handler handler;
	/**
	 * Read once when the activity is created; searchPrinter checks whether it is enabled.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Static, so a printer found once is kept for later instances in the same process, and their
	 * searches skip discovery.
	 */
	private static BluetoothDevice device = null;
	/**
	 * Volatile: written by the receiver on the main thread and polled by the worker thread, which
	 * otherwise might never see the change.
	 */
	private volatile boolean discoveryFinished;
	// The receivers of the search under way, unregistered when it ends or the activity goes
	private BroadcastReceiver foundReceiver;
	private BroadcastReceiver finishedReceiver;

	// The ticket object that we need to print.
	private CSQTicket ticket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hides the title and blurs what is behind the window
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Set as usual screen structure
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_print);
		
		// First, we need to set all of the views
		this.setViews();
		// Then we need to set all of the data
		this.setData();
		
		// Now that everything is set, we can start the search of the printer
		searchPrinter();
	}

	@Override
	protected void onStart() { 
		Log.v(CLASS_TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.v(CLASS_TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v(CLASS_TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(CLASS_TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.v(CLASS_TAG, "onDestroy");
		super.onDestroy();
		// A search still under way ends here: its receivers go and its worker stops waiting
		if (finishedReceiver != null && !discoveryFinished) {
			unregisterReceiver(foundReceiver);
			unregisterReceiver(finishedReceiver);
			discoveryFinished = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disable touch events in background process
		return false;
	}
	
	private void setViews() {
		progressView = (RelativeLayout) findViewById(R.id.ticket_print_progress_container);
		reprintView  = (RelativeLayout) findViewById(R.id.ticket_print_reprint_container);
		retryView    = (RelativeLayout) findViewById(R.id.ticket_print_retry_container);

		// Reprint CANCEL BUTTON
		((Button) findViewById(R.id.ticket_print_reprint_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketPrintActivity.this.finish();
			}
		});
		
		// Reprint OK BUTTON
		((Button) findViewById(R.id.ticket_print_reprint_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prints another copy of the ticket on a worker thread and closes, or offers the
				// retry if it failed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean printed = TicketPrintActivity.this.connect();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (printed) {
									TicketPrintActivity.this.finish();
								} else {
									reprintView.setVisibility(View.GONE);
									retryView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}).start();
			}
		});

		// Retry CANCEL BUTTON
		((Button) findViewById(R.id.ticket_print_retry_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketPrintActivity.this.finish();
			}
		});
		
		// Retry OK BUTTON
		((Button) findViewById(R.id.ticket_print_retry_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the progress view and runs a new search.
				reprintView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				searchPrinter();
			}
		});
	}

	private void setData() {
		handler = new Handler();
		// Exchanger.actionResult must be set, with a ticket, before this activity starts.
		ticket  = Exchanger.actionResult.getTicket(); // Gets to ticket of the actionResult object
	}
	
	private void searchPrinter() {
		// With Bluetooth off the activity closes without printing or any message.
		if (!mBluetoothAdapter.isEnabled()) {
			this.finish();
		} else {
			if (device != null) {
				// A printer found earlier: prints at once on a worker thread, then shows the reprint
				// view, or the retry view when the printing failed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean printed = connect();
						handler.post(new Runnable() {
							@Override
							public void run() {
								reprintView.setVisibility(printed ? View.VISIBLE : View.GONE);
								retryView.setVisibility(printed ? View.GONE : View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			} else {
				// Reset so this search waits for its own discovery to finish.
				discoveryFinished = false;
				/*
				 * Broadcast Receiver that detects bluetooth printers.
				 * The action for new devices is ACTION_FOUND, and the end of the
				 * detection is notified with ACTION_DISCOVERY_FINISHED.
				 */
				foundReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// The list is never cleared, so devices from earlier searches stay and are
						// scanned again.
						foundDevices.add(device);
					}
				};

				IntentFilter discoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

				finishedReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Both receivers are removed when discovery ends, so each search registers
						// a fresh pair.
						unregisterReceiver(foundReceiver);
						unregisterReceiver(this);
						discoveryFinished = true;
					}
				};
				registerReceiver(finishedReceiver, discoveryFinishedFilter);

				IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				registerReceiver(foundReceiver, foundFilter);

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						mBluetoothAdapter.startDiscovery();
						// discoveryFinished is set by the discovery finished receiver registered above.
						while (!discoveryFinished) ;
						mBluetoothAdapter.cancelDiscovery();
						// Short pause after cancelling the discovery
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							ex.printStackTrace();  
						}						
						// Runs on the worker thread, the printing too; view changes go through
						// handler, created on the main thread in setData. Nothing is printed or shown
						// once the activity is finishing.
						checkPrinter();
						final boolean printed = !isFinishing() && TicketPrintActivity.device != null && connect();
						handler.post(new Runnable(){
							@Override
							public void run() {
								if (isFinishing()) {
									return;
								}
								if (printed) {
									reprintView.setVisibility(View.VISIBLE);
									retryView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								} else {
									reprintView.setVisibility(View.GONE);
									retryView.setVisibility(View.VISIBLE);
									progressView.setVisibility(View.GONE);
								}						
							}});
					}
				};

				new Thread(runnable).start();			
			}
		}
	}
	
	private void checkPrinter() {
		
		// Loop the devices that have been found during discovery
		for (int i = 0; i < foundDevices.size(); i++) {
			String name = foundDevices.get(i).getName();
			// The first device named exactly "MP300" is used; devices without a name are skipped.
			if (name != null && name.equals("MP300")) {
				device = foundDevices.get(i);
				break;
			}
		}
		
	}
	
	private boolean connect() {
		BluetoothSocket socket = null;
		boolean codeReturn = true;
		
		try {
			// RFCOMM channel 1 is opened through reflection; any reflection failure returns false.
			Method m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
			try {
				socket = (BluetoothSocket)m.invoke(device, 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}

			// connect() blocks the calling thread, so its callers run it on worker threads.
			socket.connect();
			OutputStream msgWriter = socket.getOutputStream();
			codeReturn = ticket.print(this, msgWriter);
			msgWriter.flush();
			socket.close();
			
		    } catch (NoSuchMethodException e) {
				e.printStackTrace();
				codeReturn = false;
		    } catch (IOException e) {
				e.printStackTrace();
				codeReturn = false;
				try {
					socket.close();
				} catch (IOException e1) {
				}
		    }
		
			return codeReturn;
	}

}
