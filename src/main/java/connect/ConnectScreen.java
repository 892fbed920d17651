/*
 * Handles the login and sign-up screen: email and password login, Facebook login, and registration
 * through a dialog form. Each path checks its input on the UI thread, then runs an AsyncTask whose
 * background step posts form fields to one server endpoint and turns the reply into a JSONObject
 * through convertStreamToJSONObject; a null result means the request or the parsing failed. On
 * success the profile JSON goes into the static Detailprofil and into the "UserData" preferences
 * under "detailprofil", and MainActivity is started. Facebook login runs session open, then the me
 * request, then getuserdetail, then ConnectFacebook, then either direct entry or the second
 * registration dialog. Both registration dialogs share the promptsView, spinner, dialogButton and
 * alertDialog fields, so each submit handler reads the views of the dialog that was built last.
 */
package connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.OnSpinnerItemClicked;
import com.pelnora.tunisiawebawards.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectScreen extends Activity{
	/**
	 * Root layout of the screen; only kept so onDestroy can drop the reference.
	 */
	private RelativeLayout viewconnectscreen;
	/**
	 * Set to this in onCreate; the async callbacks and listeners use it to build toasts, progress
	 * dialogs and intents.
	 */
	private Context context;
	private Spinner spinner;
	/**
	 * Replaced each time a registration dialog is built; add_user and add_userStep2 look up their
	 * input views in it, so they must run after the matching show method.
	 */
	private View promptsView;
	private AlertDialog alertDialog;
	private Button dialogButton,connect_simple;
	private Button login;
	/**
	 * Filled from the login form, or, on the Facebook path, with the Facebook email and the
	 * session access token.
	 */
	private String pwdconnect,emailconnect;
	/**
	 * Progress dialog for the Facebook path; it is created in the session callback and dismissed
	 * either there (no user returned) or in ConnectFacebook.onPostExecute.
	 */
	private ProgressDialog Loading;
	/**
	 * Prefix joined with each endpoint file name to form the POST address.
	 */
	private String BaseUrl="http://www.contest.example/";
	/**
	 * Profile from the last successful login or registration; it is public and static, so other
	 * classes can read it without this activity.
	 */
	public static JSONObject Detailprofil;
	/**
	 * Read permissions asked for when the Facebook session opens; "email" is why getuserdetail can
	 * find an "email" key in the user map.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {{
        add("email");
    }};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_connect);
		context=this;
		viewconnectscreen=(RelativeLayout) findViewById(R.id.viewscreen);
		 
		TextView titre1 = (TextView) findViewById(R.id.titre1);
		TextView titre2 = (TextView) findViewById(R.id.titre2);
	
		// A single typeface is loaded from assets and shared by the two titles and the sign-up
		// link.
		Typeface myriadPro = Typeface.createFromAsset(getAssets(), "fonts/myriad_pro.ttf");
		titre1.setTypeface(myriadPro);
		titre2.setTypeface(myriadPro);
		TextView inscription = (TextView) findViewById(R.id.inscription);
		inscription.setTypeface(myriadPro);
		// The sign-up text opens the email registration dialog, not a new screen.
		inscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialogInscription();
		
			}
		});
		login = (Button) findViewById( R.id.connect_facebook);
		login.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick( final View view ) {
	            onClickLogin();
	        }
		});
		
		connect_simple = (Button) findViewById( R.id.connect_simple);
		connect_simple.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick( final View view ) {
	            onClickLoginbyemail();
	        }
		});
		
	}
	/**
	 * Reads both fields and runs the checks in a fixed order: empty email, empty password, then
	 * the email pattern; the first failure shows its toast, and because of the else-if chain only
	 * one message appears per click.
	 */
	public void onClickLoginbyemail() {
		Boolean etatconnect=true;
		TextView EmailConnect= (EditText) findViewById(R.id.emailconnect);
		TextView PwdConnect= (EditText) findViewById(R.id.pwdconnect);
		emailconnect=EmailConnect.getText().toString();
		pwdconnect=PwdConnect.getText().toString();
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(emailconnect);
		boolean testmail = matcher.matches();
		
		if (emailconnect.length()==0 || (emailconnect == "Adresse mail")) {
			Toast toast = Toast.makeText(context, "Vérifier ton adresse email",
					Toast.LENGTH_SHORT);
			toast.show();
			etatconnect=false;
		}else if (pwdconnect.length()==0 ||( pwdconnect == "Mot de passe")) {
			Toast toast = Toast.makeText(context, "Vérifier ton mot de passe",
					Toast.LENGTH_SHORT);
			toast.show();
			etatconnect=false;
		}else if(!testmail){
			Toast toast = Toast.makeText(context, "Vérifier ton email",
					Toast.LENGTH_SHORT);
			toast.show();
			etatconnect=false;
		}
		// The request starts only when every check passed, with email first and password second,
		// the order doInBackground expects.
		if (etatconnect) {
			new authentification().execute(emailconnect,pwdconnect);
		}
	}
	/**
	 * Login task: it disables the email login button while the request runs, so repeated taps
	 * cannot start parallel requests, and re-enables it whatever the outcome.
	 */
	private class authentification extends AsyncTask<String, Integer, JSONObject> {
        private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			  super.onPreExecute();
			  connect_simple.setEnabled(false);
			  mProgressDialog = new ProgressDialog(context);
		      mProgressDialog.setMessage("Authentification...");
		      mProgressDialog.setIndeterminate(false);
		      mProgressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			// Runs on the worker thread; params[0] is the email and params[1] the password.
			return authentification_valider(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			 mProgressDialog.dismiss();
		     connect_simple.setEnabled(true);
		     // Success means a non-null reply whose serialized text has no "error" substring
		     // anywhere, in a key or a value; {"error":"x"} is therefore a failure.
		     if(result!=null && result.toString().indexOf("error")==-1){
		    	 Detailprofil=result;
		    	// Stores the serialized profile in the private "UserData" preferences; commit
		    	// writes synchronously on the UI thread before MainActivity starts.
		    	SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
				editor.putString("detailprofil", Detailprofil.toString());
				editor.commit();
		    	 Toast toast = Toast.makeText(context, "authontification valider",Toast.LENGTH_SHORT);
					toast.show();
				 Intent myIntent = new Intent(context, MainActivity.class);
				 context.startActivity(myIntent);
		     }else{
		    	 // A null reply means the network call or the JSON parsing failed; any other
		    	 // rejected reply is reported as wrong credentials.
		    	 Toast toast = Toast.makeText(context, result == null ? "Vérifier ta connexion internet" : "Adresse email ou mot de passe incorrect !",Toast.LENGTH_SHORT);
					toast.show();
		     }
		}
	}
	/**
	 * Blocking call that must run off the UI thread. It posts "email" and "pwd" UTF-8 form-encoded
	 * and returns the parsed body. The HTTP status is not inspected, so any body that parses as a
	 * JSON object is returned, and network exceptions leave the result null.
	 */
	public JSONObject authentification_valider(String EMAILCONNECT,String PWDCONNECT){
		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(BaseUrl+"api_profileFront_authentificationApi.html");

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", EMAILCONNECT));
			nameValuePairs.add(new BasicNameValuePair("pwd", PWDCONNECT));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity  = response.getEntity();
			InputStream is = entity.getContent();
			reponse=convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			
		}
		return reponse;
	}
	
	/**
	 * Reads the whole body line by line and joins the lines without separators before parsing; a
	 * read error, an HTML page or a top-level JSON array gives null instead of an exception.
	 */
	public static JSONObject convertStreamToJSONObject(InputStream is) {
	    try
	    {
	        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
	        StringBuilder responseStrBuilder = new StringBuilder();

	        String inputStr;
	        while ((inputStr = streamReader.readLine()) != null)
	            responseStrBuilder.append(inputStr);

	        return new JSONObject(responseStrBuilder.toString());
	    }
	    catch(IOException e) { e.printStackTrace(); }
	    catch(JSONException e) { e.printStackTrace(); }

	    return null;
	}
	/**
	 * Disables the Facebook button, then opens a new session with the login UI allowed (true) when
	 * none exists or the last one is closed. If a session is already open, only the button is
	 * re-enabled and no profile request is made.
	 */
	private void onClickLogin() {
       login.setEnabled( false );

        if ( Session.getActiveSession() == null || Session.getActiveSession().isClosed() ) {
            Session.openActiveSession( this, true, PERMISSIONS, new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call( Session session, SessionState state, Exception exception ) {
                    // Each callback with an opened session shows a new Loading dialog and sends a
                    // me request; the result arrives in onCompleted on the UI thread.
                    if ( session.isOpened() ) {
                    	Loading = new ProgressDialog(context);
                    	Loading.setMessage("Authentification...");
                    	Loading.setIndeterminate(false);
                    	Loading.show();
                        Request.executeMeRequestAsync( session, new Request.GraphUserCallback() {
                            @Override
                           	
                            public void onCompleted( GraphUser user, Response response ) {
                                // With a user the flow continues in getuserdetail and Loading
                                // stays up until ConnectFacebook finishes; without one, the dialog
                                // and the button are reset here.
                                if ( user != null ) {
                                	getuserdetail(user);
                                } else {
                                	Loading.dismiss();
                                	login.setEnabled( true );
                                }
                            }
                        } );
                    }
                    // A session error only re-enables the button so the user can try again; no
                    // message is shown.
                    if ( exception != null ) {
                        login.setEnabled( true ); 
                        exception.printStackTrace();
                    }
                }
            } );
        } else if ( Session.getActiveSession().isOpened() ) {
            login.setEnabled( true );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // The Facebook login UI returns its result through this activity, so the active session
        // needs it to finish opening; this assumes a session already exists when any result
        // arrives.
        Session.getActiveSession().onActivityResult( this, requestCode, resultCode, data );
    }
    /**
     * Turns the Graph user into the six form fields for ConnectFacebook. Email and gender come
     * from the raw map because the typed user has no getters for them, and either can be missing.
     */
    private void getuserdetail(GraphUser user ) {
    	String idfb = user.getId();
		String lastname=user.getLastName();
		String firstname=user.getFirstName();
		String link=user.getLink();
    	 String email = (String)user.asMap().get("email");
         String gender = (String)user.asMap().get("gender");
         Session session= Session.getActiveSession();
         // A missing email is sent as a single space rather than null.
         if (email==null) {
        	 email=" ";}
         emailconnect=email;
         // The access token of the active session stands in the password field for this path.
         pwdconnect=session.getAccessToken();
         new ConnectFacebook().execute(idfb,lastname,firstname,link,email,gender);
		
    }
    /**
     * Facebook registration and login task; it has no progress dialog of its own and relies on
     * Loading from the session callback.
     */
    private class ConnectFacebook extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			  super.onPreExecute();	      
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			// Parameter order must match the execute call in getuserdetail: id, last name, first
			// name, link, email, gender.
			return postData(params[0],params[1],params[2],params[3],params[4],params[5]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			// Loading is closed first so that every outcome below leaves no spinner behind.
			Loading.dismiss();
			if (result == null) {
				Toast.makeText(context, "Vérifier ta connexion internet", Toast.LENGTH_SHORT).show();
				login.setEnabled(true);
				return;
			}
		    Detailprofil=result;
			// Only the first entry returned for the profile is used, and its "nouveau" and
			// "profile_id" values decide what happens next.
			ArrayList<HashMap<String, String>> user=MainActivity.getdetailprofil(Detailprofil,"1");
			
			String nouvelUser=user.get(0).get("nouveau").trim();
			final String profile_id=user.get(0).get("profile_id").trim();
			// a new Facebook user still has to complete the second registration step
			if(nouvelUser.indexOf("1")!=-1){
				showDialogInscriptionFbetape2(profile_id);
			}else{
				SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
	   			SharedPreferences.Editor editor = prefs.edit();
				editor.putString("detailprofil", Detailprofil.toString());
				editor.commit();
				login.setEnabled(true);
				Intent myIntent = new Intent(context, MainActivity.class);
				context.startActivity(myIntent);
			}
		}
	}
	/**
	 * Blocking call, run from ConnectFacebook. It posts the Facebook identity fields plus "token",
	 * the access token read again from the active session on this worker thread. It returns null
	 * on network or parse failure.
	 */
	public JSONObject postData(String IDFB,String LASTNAME,String FIRSTNAME,String LINK,String EMAIL,String GENDER){
		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(BaseUrl+"api_inscriptionFront_inscriptionFacebookApi.html");

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Session session= Session.getActiveSession();
			nameValuePairs.add(new BasicNameValuePair("idfb", IDFB));
			nameValuePairs.add(new BasicNameValuePair("lastname", LASTNAME));
			nameValuePairs.add(new BasicNameValuePair("firstname", FIRSTNAME));
			nameValuePairs.add(new BasicNameValuePair("link", LINK));
			nameValuePairs.add(new BasicNameValuePair("email", EMAIL));
			nameValuePairs.add(new BasicNameValuePair("gender", GENDER));
			nameValuePairs.add(new BasicNameValuePair("token", session.getAccessToken()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity  = response.getEntity();
			InputStream is = entity.getContent();
			reponse=convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			
		}
		return reponse;
	}
	/**
	 * Builds the second-step dialog for a new Facebook user and keeps the profile id in the click
	 * listener, so the later POST can link the data to the account. It overwrites the shared
	 * dialog fields.
	 */
	public void showDialogInscriptionFbetape2(final String PROFILE_ID ){
		promptsView = LayoutInflater.from(context).inflate(
				R.layout.dialog_inscriptionfb, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.myDialog));
		alertDialogBuilder.setView(promptsView);
		dialogButton = (Button) promptsView.findViewById(R.id.valider);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_userStep2(PROFILE_ID);
			}
		});
		alertDialog = alertDialogBuilder.create();

		spinner = (Spinner) promptsView.findViewById(R.id.spinner1);
		// The 24 governorates, in alphabetical order; the chosen name itself, not its index, is
		// sent as "city". All 24 slots must be filled, because the adapter calls toString on each
		// entry when it draws it.
		String[] array_spinner = new String[24];
		array_spinner[0] = "Ariana";
		array_spinner[1] = "Béja";
		array_spinner[2] = "Ben Arous";
		array_spinner[3] = "Bizerte";
		array_spinner[4] = "Gabès";
		array_spinner[5] = "Gafsa";
		array_spinner[6] = "Jendouba";
		array_spinner[7] = "Kairouan";
		array_spinner[8] = "Kasserine";
		array_spinner[9] = "Kébili";
		array_spinner[10] = "Kef";
		array_spinner[11] = "Mahdia";
		array_spinner[12] = "Manouba";
		array_spinner[13] = "Médenine";
		array_spinner[14] = "Monastir";
		array_spinner[15] = "Nabeul";
		array_spinner[16] = "Sfax";
		array_spinner[17] = "Sidi Bouzid";
		array_spinner[18] = "Siliana";
		array_spinner[19] = "Sousse";
		array_spinner[20] = "Tataouine";
		array_spinner[21] = "Tozeur";
		array_spinner[22] = "Tunis";
		array_spinner[23] = "Zaghouan";

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, array_spinner);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new OnSpinnerItemClicked());
		alertDialog.show();
		// A tap outside the dialog no longer dismisses it; the submit button is the expected way
		// out.
		alertDialog.setCanceledOnTouchOutside(false);

	}
	/**
	 * Reads the governorate and date from the step-2 dialog held in the shared fields; only an
	 * empty email is rejected here and no pattern check is applied.
	 */
	public void add_userStep2(String profile_id) {
		int pos = spinner.getSelectedItemPosition();
		String etat="true";
		

		TextView Email = (EditText) promptsView.findViewById(R.id.email);
		DatePicker Birthday = (DatePicker) promptsView.findViewById(R.id.datePicker);

	
		String email = Email.getText().toString();
		String gouvernorat = spinner.getItemAtPosition(pos).toString();
		// DatePicker months are zero-based, hence the +1, and nothing is zero-padded: 5 March 1990
		// becomes "1990-3-5".
		String birthday = String.valueOf(Birthday.getYear()) + "-"
				+ (Birthday.getMonth() + 1) + "-" + Birthday.getDayOfMonth();

		if (email.length() == 0 || (email == "Email")) {
			Toast toast = Toast.makeText(context, "Vérifier ton Email",
					Toast.LENGTH_SHORT);
			toast.show();
			etat="false";
		} 
		if(etat=="true"){
			// The dialog closes right after the task starts; the task still toggles dialogButton,
			// which now belongs to a dismissed dialog.
			new inscritFbStep2().execute(email, birthday, gouvernorat,profile_id);
	   		alertDialog.dismiss();
		}
	}
	/**
	 * Second-step task; it uses the same success test and storage as the email login, but on
	 * success it starts MainActivity without a toast.
	 */
	private class inscritFbStep2 extends AsyncTask<String, Integer, JSONObject> {

        private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			  super.onPreExecute();
			  dialogButton.setEnabled(false);
			  mProgressDialog = new ProgressDialog(context);
		      mProgressDialog.setMessage("Authentification...");
		      mProgressDialog.setIndeterminate(false);
		      mProgressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			// Parameter order: email, birthday, governorate, profile id.
			return inscription_step2_valider(params[0],params[1],params[2],params[3]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			 mProgressDialog.dismiss();
			 if(result!=null && result.toString().indexOf("error")==-1){
		    	 Detailprofil=result;
		    	SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
				editor.putString("detailprofil", Detailprofil.toString());
				editor.commit();
				
				 Intent myIntent = new Intent(context, MainActivity.class);
				 context.startActivity(myIntent);
		     }else{
		    	 Toast toast = Toast.makeText(context, result == null ? "Vérifier ta connexion internet" : "Adresse email ou mot de passe incorrect !",Toast.LENGTH_SHORT);
					toast.show();
		     }
			 dialogButton.setEnabled(true);
		}
	}
	/**
	 * Blocking call; posts email, birthday, the governorate as "city" and profile_id to the step-2
	 * endpoint, and returns null on failure.
	 */
	public JSONObject inscription_step2_valider(String EMAIL,String BIRTHDAY,String GOUVERNORAT,String PROFILE_ID){
		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(BaseUrl+"api_inscriptionFront_inscriptionFacebookStep2Api.html");

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", EMAIL));
			nameValuePairs.add(new BasicNameValuePair("birthday", BIRTHDAY));
			nameValuePairs.add(new BasicNameValuePair("city", GOUVERNORAT));
			nameValuePairs.add(new BasicNameValuePair("profile_id", PROFILE_ID));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity  = response.getEntity();
			InputStream is = entity.getContent();
			reponse=convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			
		}
		return reponse;
	}
	/**
	 * Builds the email registration dialog with the same governorate spinner; submitting goes to
	 * add_user, which reads the views from this dialog.
	 */
	public void showDialogInscription(){
		promptsView = LayoutInflater.from(context).inflate(
				R.layout.dialog_inscription, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.myDialog));
		alertDialogBuilder.setView(promptsView);
		dialogButton = (Button) promptsView.findViewById(R.id.valider);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_user();
			}
		});
		alertDialog = alertDialogBuilder.create();

		spinner = (Spinner) promptsView.findViewById(R.id.spinner1);
		String[] array_spinner = new String[24];
		array_spinner[0] = "Ariana";
		array_spinner[1] = "Béja";
		array_spinner[2] = "Ben Arous";
		array_spinner[3] = "Bizerte";
		array_spinner[4] = "Gabès";
		array_spinner[5] = "Gafsa";
		array_spinner[6] = "Jendouba";
		array_spinner[7] = "Kairouan";
		array_spinner[8] = "Kasserine";
		array_spinner[9] = "Kébili";
		array_spinner[10] = "Kef";
		array_spinner[11] = "Mahdia";
		array_spinner[12] = "Manouba";
		array_spinner[13] = "Médenine";
		array_spinner[14] = "Monastir";
		array_spinner[15] = "Nabeul";
		array_spinner[16] = "Sfax";
		array_spinner[17] = "Sidi Bouzid";
		array_spinner[18] = "Siliana";
		array_spinner[19] = "Sousse";
		array_spinner[20] = "Tataouine";
		array_spinner[21] = "Tozeur";
		array_spinner[22] = "Tunis";
		array_spinner[23] = "Zaghouan";

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, array_spinner);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new OnSpinnerItemClicked());
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

	}
	/**
	 * Collects the dialog fields and checks them in a fixed order: last name, first name, empty
	 * email, password, then the email pattern. Only the first failure is reported; with a valid
	 * last name and an empty first name, the only message is "Vérifier ton prénom".
	 */
	public void add_user() {
		int pos = spinner.getSelectedItemPosition();
		Boolean etat=true;
		

		TextView Nom = (EditText) promptsView.findViewById(R.id.nom);
		TextView Prenom = (EditText) promptsView.findViewById(R.id.prenom);
		TextView PwdInscrit = (EditText) promptsView.findViewById(R.id.pwd);
		TextView Email = (EditText) promptsView.findViewById(R.id.email);
		DatePicker Birthday = (DatePicker) promptsView.findViewById(R.id.datePicker);

		String nom = Nom.getText().toString();
		String prenom = Prenom.getText().toString();
		String email = Email.getText().toString();
		String pwd = PwdInscrit.getText().toString();
		String gouvernorat = spinner.getItemAtPosition(pos).toString();
		// Built the same way as in add_userStep2: year, month + 1 and day joined by dashes, with
		// no padding.
		String birthday = String.valueOf(Birthday.getYear()) + "-"
				+ (Birthday.getMonth() + 1) + "-" + Birthday.getDayOfMonth();

		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		boolean testmail = matcher.matches();
		
		
		if (nom.length() == 0 || (nom == "Nom")) {
			Toast toast = Toast.makeText(context, "Vérifier ton nom",
					Toast.LENGTH_SHORT);
			toast.show();
			etat=false;
		} else if (prenom.length() == 0 || ( prenom == "Prénom")) {
			Toast.makeText(context, "Vérifier ton prénom",
					Toast.LENGTH_SHORT).show();
			etat=false;
		} else if (email.length() == 0 || ( email == "Email")) {
			Toast.makeText(context, "Vérifier ton email",
					Toast.LENGTH_SHORT).show();
			etat=false;
		} else if (pwd.length() == 0 || ( pwd == "Mot de passe")) {
			Toast.makeText(context, "Vérifier votre mot de passe",
					Toast.LENGTH_SHORT).show();
			etat=false;
		} else if(!testmail){
			Toast.makeText(context, "Vérifier votre email",
					Toast.LENGTH_SHORT).show();
			etat=false;
		}
		if(etat){
			// The argument order here must match the indices that nouvelinscrit.doInBackground
			// passes on to inscription_valider.
			new nouvelinscrit().execute(nom, prenom, email, pwd, birthday, gouvernorat);
	   		alertDialog.dismiss();
		}
	}
	/**
	 * Registration task; a successful reply is treated as a logged-in profile and the user goes
	 * straight to MainActivity.
	 */
	private class nouvelinscrit extends AsyncTask<String, Integer, JSONObject> {

        private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {  
			  super.onPreExecute();
			  dialogButton.setEnabled(false);
			  mProgressDialog = new ProgressDialog(context);
		      mProgressDialog.setMessage("Authentification...");
		      mProgressDialog.setIndeterminate(false);
		      mProgressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			return inscription_valider(params[0],params[1],params[2],params[3],params[4],params[5]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			 mProgressDialog.dismiss();
			 // The same substring test as the login: a reply whose serialized text contains
			 // "error" anywhere counts as rejected.
			 if(result!=null && result.toString().indexOf("error")==-1){
		    	 Detailprofil=result;
		    	SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
				editor.putString("detailprofil", Detailprofil.toString());
				editor.commit();
				
				 Intent myIntent = new Intent(context, MainActivity.class);
				 context.startActivity(myIntent);
		     }else{
		    	 Toast toast = Toast.makeText(context, result == null ? "Vérifier ta connexion internet" : "Adresse email ou mot de passe incorrect !",Toast.LENGTH_SHORT);
					toast.show();
		     }
			 dialogButton.setEnabled(true);
		}
	}
	/**
	 * Blocking call; posts the six registration fields, with the governorate as "city", UTF-8
	 * form-encoded, and returns the parsed body or null.
	 */
	public JSONObject inscription_valider(String NOM,String PRENOM,String EMAIL,String PWD,String BIRTHDAY,String GOUVERNORAT){
		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(BaseUrl+"api_inscriptionFront_inscriptionEmailApi.html");

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("nom", NOM));
			nameValuePairs.add(new BasicNameValuePair("prenom", PRENOM));
			nameValuePairs.add(new BasicNameValuePair("email", EMAIL));
			nameValuePairs.add(new BasicNameValuePair("pwd", PWD));
			nameValuePairs.add(new BasicNameValuePair("birthday", BIRTHDAY));
			nameValuePairs.add(new BasicNameValuePair("city", GOUVERNORAT));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity  = response.getEntity();
			InputStream is = entity.getContent();
			reponse=convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			
		}
		return reponse;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the layout reference; System.gc is only a request that the runtime may ignore.
		viewconnectscreen=null;
		System.gc();
	}
	// back goes to the home screen instead of leaving the login screen
	@Override
	public void onBackPressed() {
		// The home intent is launched without calling super or finish, so this activity stays in
		// its task and the user returns to this screen when coming back to the app.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
}
