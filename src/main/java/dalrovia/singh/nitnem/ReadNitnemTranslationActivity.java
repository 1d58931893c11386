/*
 * Shows one prayer's translation, one page at a time. loadPage reads the asset file
 * "translation/<pathIndex>/<currentPage>.txt" into the translations list, and TranslationAdapter
 * renders that list in the ListView. The adapter hides the Punjabi or English line of a row when
 * that text is blank or its toggle is off. The options menu moves between pages (next, back, or a
 * go-to dialog) and changes the toggles; every page change goes through loadPage. The toggles are
 * read from this activity's preferences in onCreate and written back in onDestroy.
 */
package dalrovia.singh.nitnem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReadNitnemTranslationActivity extends AppCompatActivity {

	/**
	 * Indexed by the "index" intent extra; only gurmukhiTitle is read, for the action bar title.
	 */
	ArrayList<PathItem> pathItems = new ArrayList<>();
	/**
	 * Entries of the current page only; loadPage clears and refills it, and the adapter reads it
	 * directly.
	 */
	ArrayList<Translation> translations = new ArrayList<>();
	TranslationAdapter adapter = new TranslationAdapter();
	ListView pathListView;
	/**
	 * currentPage is 1-based, and the menu handlers keep it within 1..pageCount; pathIndex picks
	 * the asset folder.
	 */
	int currentPage = 1, pageCount = 1, pathIndex = 0;
	private Toolbar toolbar;
	TextView pageNumberView;
	/**
	 * Read by getView for every row, changed by the options dialog, and saved in onDestroy.
	 */
	boolean showEnglish, showPunjabi;
	
	class PathItem {
		String gurmukhiTitle;
		String englishTitle;
		String fileName;
		
		public PathItem(String gurmukhiTitle,String englishTitle,String fileName) {
			this.gurmukhiTitle = gurmukhiTitle;
			this.englishTitle =englishTitle;
			this.fileName = fileName;
		};
		
		
	}
	/**
	 * One entry of a page file; getView shows gurmukhiText, punjabiText and englishText.
	 */
	class Translation{
		String gurmukhiText,transliteration,punjabiText,englishText;
		public Translation(String gurmukhiText,String transliteration,String punjabiText,String englishText) {
			this.gurmukhiText = gurmukhiText;
			this.transliteration = transliteration;
			this.punjabiText = punjabiText;
			this.englishText = englishText;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_nitnem_translation);
		
		pageNumberView = (TextView) findViewById(R.id.tvpageno);
		pathListView = (ListView) findViewById(R.id.lvPathList1);
		pathListView.setAdapter(adapter);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// MODE_PRIVATE gives preferences private to this activity. These are the same ones onDestroy
		// writes, and both toggles default to true on first run.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
		showEnglish = preferences.getBoolean("english", true);
		showPunjabi = preferences.getBoolean("punjabi", true);
		
		
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before pathItems.get(pathIndex) below; with 11 entries, an index outside 0..10
		// throws there.
		fillList();
		pathIndex = getIntent().getIntExtra("index", 0);
		// Without the extra, pageCount is 1, so only page 1 is reachable.
		pageCount = getIntent().getIntExtra("files_count", 1);
		GlobalApp.setupActionBar(this, pathItems.get(pathIndex).gurmukhiTitle, true, true);
		
		AdView adView = (AdView) findViewById(R.id.admob);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
		.build();
		adView.loadAd(adRequest);
		
		loadPage();
		// The interstitial is requested about half the time; otherwise mAdMobInterstitialAd stays
		// null and showInterstitialAd does nothing.
		if(Math.random()>.5)
			loadAd();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_translation, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("english", showEnglish);
		editor.putBoolean("punjabi", showPunjabi);
		editor.commit();
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			showInterstitialAd();
		}else if(item.getItemId()== R.id.next) {
			// Example: with pageCount 5 and currentPage 5, 6 > 5, so the toast shows and the page
			// stays unchanged.
			if((currentPage + 1) <= pageCount){
				currentPage++;
				loadPage();
			}else{
				Toast.makeText(ReadNitnemTranslationActivity.this, "Already at last page", Toast.LENGTH_SHORT) .show();
			}
		}else if(item.getItemId()== R.id.back) {
			// The lower bound mirrors the next button: from page 1, 0 < 1, so only the toast
			// shows.
			if((currentPage - 1) >= 1){
				currentPage--;
				loadPage();
			}else{
				Toast.makeText(ReadNitnemTranslationActivity.this, "Already at first page", Toast.LENGTH_SHORT).show();
			}
			
		}else if(item.getItemId()== R.id.go) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_change_page_no);
			final EditText gotoInput = (EditText) dialog.findViewById(R.id.etGoto);
			ImageButton btGoTo = (ImageButton) dialog.findViewById(R.id.btGoto);
			TextView tv_range = (TextView) dialog.findViewById(R.id.tv_range);
			tv_range.setText("Range 1 to " + pageCount);
			btGoTo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = gotoInput.getText().toString();
					// Blank input does nothing and leaves the dialog open.
					if(!text.trim().isEmpty()){
						try{
							// Parsing as a double and truncating accepts "3.7" as page 3;
							// non-numeric text throws, and the catch closes the dialog silently.
							int pageno = (int) Double.parseDouble(text);
							if(pageno >= 1 && pageno <= pageCount){
								currentPage = pageno;
								loadPage();
							}else{
								Toast.makeText(ReadNitnemTranslationActivity.this, "Invalid Page Number", Toast.LENGTH_SHORT) .show();
							}
							// The dialog closes after both a valid and an out-of-range number.
							dialog.dismiss();
						}catch (Exception e) {
							dialog.dismiss();
						}
					}
					
				}
			});
			
			dialog.show();
		}else if(item.getItemId()== R.id.translation_options) {
			final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_settings_guru_granth_sahib);
			final CheckBox showEnglishCheckBox = (CheckBox) dialog.findViewById(R.id.cb_english_translation);
			final CheckBox showPunjabiCheckBox = (CheckBox) dialog.findViewById(R.id.cb_punjabi_translation);
			
			Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
			showPunjabiCheckBox.setTypeface(font);
			
			showEnglishCheckBox.setChecked(showEnglish);
			showPunjabiCheckBox.setChecked(showPunjabi);
			
			Button btOk = (Button) dialog.findViewById(R.id.btOK);
			btOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showEnglish = showEnglishCheckBox.isChecked();
					showPunjabi = showPunjabiCheckBox.isChecked();
					// Only re-renders rows with the new visibility, without re-reading the page;
					// the choice is saved only when the activity is destroyed.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					
				}
			});
			
			dialog.show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	class TranslationAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			return translations.size();
		}
		
		@Override
		public Object getItem(int pos) {
			
			return translations.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			
			return pos;
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			
			// A fresh row is inflated on every call instead of reusing v, which is why the
			// ViewHolder lint is suppressed; because of that, visibility starts from the layout
			// default for each row.
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_nitnem_translation, parent, false);
			TextView tvGurmukhi = (TextView) v.findViewById(R.id.tvGurmukhi);
			TextView tvPunjabiTrans = (TextView) v.findViewById(R.id.tvPunjabiTranslation);
			TextView tvEnglishTrans = (TextView) v.findViewById(R.id.tvEnglishTranslation);
			
			tvGurmukhi.setText(translations.get(pos).gurmukhiText);
			tvPunjabiTrans.setText(translations.get(pos).punjabiText);
			tvEnglishTrans.setText(translations.get(pos).englishText);
			// A row hides its Punjabi line when the text is blank or showPunjabi is false; the
			// English check below works the same way with showEnglish.
			if(translations.get(pos).punjabiText.trim().isEmpty() ||  !showPunjabi)
				tvPunjabiTrans.setVisibility(View.GONE);
			if(translations.get(pos).englishText.trim().isEmpty() ||  !showEnglish)
				tvEnglishTrans.setVisibility(View.GONE);
			Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
			
			tvGurmukhi.setTypeface(font, Typeface.NORMAL);
			tvPunjabiTrans.setTypeface(font, Typeface.NORMAL);
			return v;
		}
	}
	
	public void loadPage(){
		// For example, page 3 of 7 shows "3/7".
		pageNumberView.setText(currentPage + "/" + pageCount);
		pathListView.smoothScrollToPosition(0);
		translations.clear();
		try{
			
			// For example, pathIndex 2 and page 4 open "translation/2/4.txt"; an open or read
			// failure is only logged by the catch below.
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("translation/" + pathIndex + "/" + currentPage + ".txt")));
			String line = br.readLine();
			// Each entry spans five lines; the fifth one is skipped
			while (line != null) {
				String transliteration   = br.readLine();
				String punjabiTranslation = br.readLine();
				String englishTranslation = br.readLine();
				br.readLine();
				// line holds the Gurmukhi text, the first line of the entry; the next read checks
				// for another entry.
				translations.add(new Translation(line, transliteration, punjabiTranslation, englishTranslation));
				line = br.readLine();
			}
			br.close();
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
	}
	
	private InterstitialAd mAdMobInterstitialAd;
	
	/**
	 * Does nothing unless loadAd ran and the ad has finished loading.
	 */
	private void showInterstitialAd() {
		if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
			mAdMobInterstitialAd.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		showInterstitialAd();
	}
	
	public void loadAd() {
		mAdMobInterstitialAd = new InterstitialAd(this);
		mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
		mAdMobInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * The order of entries defines the position that the "index" extra refers to; fileName is not
	 * read anywhere in this activity.
	 */
	private void fillList() {
		pathItems.add(new PathItem("jpujI swihb","Japji Sahib","demo.txt"));
		pathItems.add(new PathItem("jwpu swihb","Jaap Sahib","demo.txt"));
		pathItems.add(new PathItem("q\u00cd pRswid sv`Xy","Tav Parsad Sawaiye","demo.txt"));
		pathItems.add(new PathItem("rhrwis swihb ","Rehras Sahib","demo.txt"));
		pathItems.add(new PathItem("kIrqn soihlw","Kirtan Sohila","demo.txt"));
		pathItems.add(new PathItem("Sbd hzwry","Sahbad Hazare","demo.txt"));
		pathItems.add(new PathItem("Awn\u00b5d swihb","Anand Sahib","demo.txt"));
		pathItems.add(new PathItem("Awn\u00b5d swihb Cotw","Anand Sahib (Small)","demo.txt"));
		pathItems.add(new PathItem("cOpeI (hmrI kro) ","Choupai Sahib (Hamri Kro)","demo.txt"));
		pathItems.add(new PathItem("cOpeI CotI","Choupai Sahib (Small)","demo.txt"));
		pathItems.add(new PathItem("Ardws","Ardas","demo.txt"));
		
		pathListView = (ListView) findViewById(R.id.lvPathList1);
		
		
	}
	
}
