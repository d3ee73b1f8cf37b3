/*
 * Shows a transaction report passed in as the "transactionList" intent extra. Header values are
 * cut out of the raw text into text views, and the remaining lines are parsed into Level rows for
 * a ListView. The raw text uses backslash-led codes: getTicketList turns them into lines, and
 * getItemsFromList picks the line range and chooses detail or summary parsing. In detail mode,
 * tapping a row rebuilds date, number, ticket and amount from the row text and, after
 * confirmation, asks the shared AutoCancelator to reverse that ticket.
 */
package com.solratra.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solratra.android.R;
import com.solratra.android.utils.Level;
import com.solratra.android.utils.LevelAdapter;
import com.solratra.business.features.AutoCancelator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

public class TransactionListActivity extends BaseActivity {
	public static final String CLASS_TAG = TransactionListActivity.class.getName();
	/**
	 * Static so getAppContext can return it; it holds the application context and is null until
	 * onCreate runs.
	 */
	public static Context context;
	/**
	 * Raw report text read by every parsing method; if the extra is missing it stays null and the
	 * first indexOf call throws.
	 */
	public String TransactionList;

	/**
	 * Copies the text from the "Saldo disponible:" label up to the next backslash, so "Saldo
	 * disponible: 10,00\B" shows "Saldo disponible: 10,00". A missing label leaves the view
	 * unchanged, and a label with no later backslash makes substring throw.
	 */
	private void getBalance() {
		String msg;
		int p;
		p = TransactionList.indexOf("Saldo disponible:");
		Log.d("getBalance", "1" + TransactionList);
		if (p != -1) {
			msg = TransactionList.substring(p);
			Log.d("getBalance", "2" + msg);
			msg = msg.substring(0, msg.indexOf("\\"));
			TextView v = (TextView) findViewById(R.id.Saldo_Actual);
			Log.d("getBalance", "3" + v.toString());
			v.setText(msg);
		}
	}
	/**
	 * Same cut-out as getBalance, for the "Total operaciones:" label.
	 */
	private void getNumTransactions()
	{
		String msg;
		int p;
		p=TransactionList.indexOf("Total operaciones:");
		if (p != -1){
    		msg = TransactionList.substring(p);
			msg = msg.substring(0, msg.indexOf("\\"));
    		TextView v = (TextView) findViewById(R.id.Total_operaciones);
    		v.setText(msg);
		}
	}
	/**
	 * Same cut-out as getBalance, for the "Suma importes:" label.
	 */
	private void getSum()
	{
		String msg;
		int p;
		p=TransactionList.indexOf("Suma importes:");
		if (p != -1){
    		msg = TransactionList.substring(p);
			msg = msg.substring(0, msg.indexOf("\\"));
    		TextView v = (TextView) findViewById(R.id.Suma_Operaciones);
    		v.setText(msg);
		}
	}
	/**
	 * Unlike the other header methods, this sets each of the three views to GONE when its label is
	 * absent, so missing turn lines take no space.
	 */
	private void getTurnInfo()
	{
		String msg;
		int p;
		//Turno

		p=TransactionList.indexOf("Turno");
		TextView v = (TextView) findViewById(R.id.Turn);
		if (p != -1){
    		msg = TransactionList.substring(p);
			msg = msg.substring(0, msg.indexOf("\\"));
    		v.setText(msg);
    		v.setVisibility(View.VISIBLE);
		}
		else v.setVisibility(View.GONE);

		//Abierto
		p=TransactionList.indexOf("Abierto");
		v = (TextView) findViewById(R.id.Opened);
		if (p != -1){
    		msg = TransactionList.substring(p);
			msg = msg.substring(0, msg.indexOf("\\"));
    		v.setText(msg);
    		v.setVisibility(View.VISIBLE);
		}
		else v.setVisibility(View.GONE);

		//Cerrado
		p=TransactionList.indexOf("Cerrado");
		v = (TextView) findViewById(R.id.Closed);
		if (p != -1){
    		msg = TransactionList.substring(p);
			msg = msg.substring(0, msg.indexOf("\\"));
    		v.setText(msg);
    		v.setVisibility(View.VISIBLE);
		}
		else v.setVisibility(View.GONE);
	}
	
	
	protected ArrayList<String> getTicketList() {
		
		String Parsed = ""; 
		// Quoting "\" gives the regex for one literal backslash, so each backslash becomes %. Then
		// %B becomes the separator %n and the codes %I, %c, %i, %b and %C are dropped, while %R
		// and %r remain for detail parsing. Example: "Turno 3\BSaldo\b" becomes "Turno 3%nSaldo",
		// which splits to ["Turno 3", "Saldo"].
		Parsed = TransactionList.replaceAll(Matcher.quoteReplacement("\\"), "%").replaceAll("%B", "%n").replaceAll( "%I", "").replaceAll("%c", "").replaceAll("%i","").replaceAll("%b","").replaceAll("%C","");
		// split the parsed string in separated sessions
		ArrayList<String> r = new ArrayList<String>(Arrays.asList(Parsed.split("%n")));
		
		for (String s : r) {
			if( s.trim() == "" ) r.remove(r.indexOf(s));
		}
		return r;
		
	}
	
	/**
	 * True when any element contains s: once b is set, the b || test keeps it true for the rest of
	 * the loop. An empty list gives false.
	 */
	private boolean InArrayList(ArrayList<String>r, String s){
		boolean b = false;
        for( int i = 0; i < r.size(); i ++ ){
        	if( b || r.get(i).indexOf(s)> -1 ) b = true;
        	else b = false;
        }
        return b;  
	}
	
	/**
	 * Walks r from first to last (exclusive). A line with '/' becomes the current date, a line
	 * with ':' the current info, and each %R line becomes a row of that date and the line without
	 * %R/%r. work is sized last-first as an upper bound, and its used entries are copied into an
	 * exact-size array.
	 */
	private Level[] ParseAsDetailList(ArrayList<String>r, int first, int last){
		int idx = 0;
		Level [] Items, work; 
		work = new Level[last-first];
		String date = "", s = "",  info = "";
		
		for( int i = first; i < last; i ++ ){
            s = r.get(i).trim();
            
            // Tested first so turn, open and close lines never become date or info, even if they
            // contain '/' or ':'.
            if( s.indexOf("Abierto") > -1 || s.indexOf("Cerrado") > -1 ) {
            	// ignore
            } else if( s.indexOf("Turno") > -1  ) {
            	// ignore						
            } else  if( s.indexOf("/") > -1  ) {
            	date = s;
				
			} else  if( s.indexOf(":") > -1  ) {
            	info = r.get(i);
				
			} else if( s.indexOf("%R") > -1 ) {
				work[idx++] = new Level(date + " " + s.trim().replaceAll("%R", "").replaceAll("%r", ""), info); 							
            }
		}
		
		Items = new Level [idx];
		for( int i = 0; i < idx; i++ ) Items[i] = new Level(work[i].phone, work[i].info);
		System.gc();
		return Items;
	}
	
	/**
	 * The first pass counts lines to size the array and the second fills it, so both conditions
	 * must stay identical or the fill overflows or leaves nulls.
	 */
	private Level[] ParseAsResumList(ArrayList<String>r, int first, int last){
		int idx = 0;
		Level [] Items;
		for( int i = first; i < last; i ++ )
			if( !r.get(i).trim().equals("") && r.get(i).indexOf("(") == -1 && r.get(i).indexOf("Abierto") == -1 && r.get(i).indexOf("Cerrado") == -1  && r.get(i).indexOf("Turno") == -1  ) idx++;
		
		Items = new Level [idx];
		idx = 0;
		for( int i = first; i < last; i ++ )
			if( !r.get(i).trim().equals("") && r.get(i).indexOf("(") == -1 && r.get(i).indexOf("Abierto") == -1 && r.get(i).indexOf("Cerrado") == -1  && r.get(i).indexOf("Turno") == -1  ) 
				Items[idx++] = new Level("- " + r.get(i), ""); 

		return Items;
	}
	
	protected Level[] getItemsFromList(ArrayList<String> r) {
		boolean did = false;
		int first = 4;
		int last = r.size();
		Level [] Items;
    	
		while( !did ) {
			--last;
			if( last != 0 && r.get(last).indexOf("Total operaciones") <= -1 ) {
				did = false;
			} else {													
				did = true;
			}
		}
		
		// check if contains any item list for details mode
		
		if( first == 0 || last == 0 ){
			Items = new Level[1];
			Items[0] = new Level("(sin transacciones)", "");						
		
		} else if( InArrayList(r, "%R") ){
			// detail mode
			Items = ParseAsDetailList(r, first+1, last);
			
		} else { 
			// resume mode
			Items = ParseAsResumList(r, first+1, last);		
		} 	
		
		return Items;
	}
	
	public Context getAppContext() {
		return(context);
	}    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		super.onCreate(savedInstanceState);
		TransactionListActivity.context = getApplicationContext();
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			Log.d("onCreate", "1");
			this.TransactionList = extras.getString("transactionList");
		}
		
    	setContentView(R.layout.activity_listtransactions);
    	
    	// Runs after setContentView, because findViewById finds no views before the layout is set.
    	getBalance();
    	getNumTransactions();
    	getSum();
    		
    	getTurnInfo();
				
		ListView lv = (ListView) findViewById(R.id.transaction_listview);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				TextView p = (TextView) view.findViewById(R.id.phone);
				TextView i = (TextView) view.findViewById(R.id.info);
								
				StringTokenizer st = new StringTokenizer(p.getText().toString() + " " + i.getText().toString());
				final String date = st.nextToken();
				
				// Summary rows start with "- ", and the placeholder row has too few tokens, so they
				// are not reversible.
				if( date.trim().indexOf("-") > -1 || st.countTokens() < 5 ) return;
								
				// countTokens excludes the date already taken, so at least six tokens are needed.
				// They are read as number, skipped, ticket, skipped, amount.
				final String phone = st.nextToken();	
				st.nextToken();				
				final String ticket = st.nextToken(); 
				st.nextToken(); 	
				final String amount =  st.nextToken();
				
				// A '-' in the amount marks a cancellation, which only shows a toast. Any other
				// row opens a confirmation dialog whose positive button calls SendReversion.
				if( amount.trim().indexOf("-") > -1 ) {
					Toast.makeText(getApplicationContext(), "Ticket " + ticket + " (" + date + ") corresponde a una anulaci\u00f3n.", Toast.LENGTH_SHORT).show();							     
				} else {
															
					String s2 = "Fecha   : " + date + "\nNumero  : " + phone + "\nTicket  : " + ticket + "\nImporte : " + amount + "\n\n";
					
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                switch (which){
			                case DialogInterface.BUTTON_POSITIVE:
			                	SendReversion(date, phone, ticket);
			                    break;
			
			                case DialogInterface.BUTTON_NEGATIVE:
			                    //No button clicked
			                    break;
			                }
			            }
			        };
			
			        AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
			        builder.setMessage(s2 + "Revertir transacci\u00f3n. \u00bfContinuar?").setPositiveButton("Revertir", dialogClickListener).setNegativeButton("No revertir", dialogClickListener).show();
				}				
			}
		});
		
		Level[] Items = getItemsFromList(getTicketList());
		if( Items.length > 0 ) {													
			// Only detail rows start with a date containing '/'; summary rows start with "- " and
			// the placeholder has none, so the tap hint appears only for reversible lists.
			if( Items[0].phone.indexOf("/") > -1 )
				Toast.makeText(getApplicationContext(), "Pulse sobre la lista para anular ticket", Toast.LENGTH_SHORT).show();
		}
		
		
		
		LevelAdapter adp = new LevelAdapter(this, R.layout.list_item, Items);
		lv.setAdapter(adp);	
	}
	
	/**
	 * Calls the shared AutoCancelator from the click callback and shows its returned text in a
	 * dialog whose empty listener lets OK just dismiss it.
	 */
	private void SendReversion(String date, String phone, String ticket) {
						
		Toast.makeText(getApplicationContext(), "Reversión de ticket " + ticket + " ("+ date + ")", Toast.LENGTH_LONG).show();
    	
    	AutoCancelator ac = MenuActivity.myActions.getAutoCancelator();
		String s = ac.cancelOperationByPetition(ticket,phone, date);
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Reversión de ticket " + ticket + " (" + date + ") :\n" + s).setPositiveButton("Ok", dialogClickListener).show();
	}
			
    /**
     * The lifecycle overrides only log under CLASS_TAG before delegating to the superclass.
     */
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
    }

}
