/*
 * Lets the user pick one of two cards, Andar (choice 1) or Bahar (choice 2), enter points, confirm
 * in a popup, and then send the bet. The request uses the mobile number and session id stored in
 * the default preferences, together with the game position and type taken from the intent. The
 * card listeners set the shared choice field, and the submit handler reads it. Back navigation
 * always reopens ABActivity with "gm" set to "ab" and a null "wap".
 */
package com.quavelix.balajigames;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quavelix.balajigames.api.files.UrlFile;
import com.quavelix.balajigames.api.response.PlayGames;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayGamesActivity extends AppCompatActivity {
    Button buttonaddpts;
    ImageView imageViewback ;
    TextView textViewa,textViewb;
    CardView cardViewa,cardViewb;
    EditText editTextpts;
    ProgressDialog progress;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String umob;
    String usessid;
    String uamt,strselect,strid,strtype;
    /**
     * 0 means no card is picked yet. The card listeners set it to 1 or 2, and only those listeners
     * make the points input and the add button visible.
     */
    int choice=0;
    /**
     * Always null; it is passed as the "wap" extra so ABActivity receives that key with no value.
     */
    String nullv =null;

    /**
     * After the default back handling, ABActivity is started with the same extras as the on-screen
     * back arrow uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(getApplicationContext(), ABActivity.class);
        intent.putExtra("gm","ab");
        intent.putExtra("wap",nullv);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_games);
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // Not cancellable, so it stays up until a setGame callback dismisses it.
        progress.setCancelable(false);
        buttonaddpts = findViewById(R.id.buttonAddPts);
        imageViewback = findViewById(R.id.ivbackbtn);
        textViewa = findViewById(R.id.tvacard);
        textViewb = findViewById(R.id.tvbcard);
        cardViewa = findViewById(R.id.carda);
        cardViewb = findViewById(R.id.cardb);
        editTextpts = findViewById(R.id.etGameInput);
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();

        imageViewback.setOnClickListener(v -> {
            Intent intent=new Intent(getApplicationContext(), ABActivity.class);
            intent.putExtra("gm","ab");
            intent.putExtra("wap",nullv);
            startActivity(intent);
            finish();
        });

        // An empty string is used when a key has never been saved; "gmpos" gives the game position
        // sent as strid.
        umob = settings.getString("umob", "");
        usessid = settings.getString("usessid", "");
        strid = getIntent().getStringExtra("gmpos");
        strtype = getIntent().getStringExtra("strtype");

        // selecting a card highlights it and shows the points input
        cardViewa.setOnClickListener(v -> {
            cardViewa.setBackground(getDrawable(R.drawable.edit_text_bg_app));
            cardViewb.setBackground(getDrawable(R.drawable.edit_text_bg_app));
            cardViewa.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black));
            textViewa.setTextColor(textViewa.getContext().getResources().getColor(R.color.white));
            cardViewb.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.smokewhite));
            textViewb.setTextColor(textViewb.getContext().getResources().getColor(R.color.black));
            buttonaddpts.setVisibility(View.VISIBLE);
            editTextpts.setVisibility(View.VISIBLE);
            choice=1;

        });
        cardViewb.setOnClickListener(v -> {
            cardViewa.setBackground(getDrawable(R.drawable.edit_text_bg_app));
            textViewa.setTextColor(textViewa.getContext().getResources().getColor(R.color.black));
            cardViewa.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.smokewhite));
            cardViewb.setBackground(getDrawable(R.drawable.edit_text_bg_app));
            cardViewb.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black));
            textViewb.setTextColor(textViewb.getContext().getResources().getColor(R.color.white));
            buttonaddpts.setVisibility(View.VISIBLE);
            editTextpts.setVisibility(View.VISIBLE);
            choice=2;

        });

        // str stays null when choice is 0, so the popup then reads "Type: null".
        buttonaddpts.setOnClickListener(v -> {
            String str = null;
            if(choice==1)
                str="Andar";
            else if(choice==2)
                str="Bahar";

            ViewGroup viewGroup =findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.first_popup,viewGroup,false);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog alertDialog=builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogView.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_app));
            TextView cardtextView_title = dialogView.findViewById(R.id.card_title);
            cardtextView_title.setText("Andar Bahar" +
                    "\n\nType: "+str +"\n"+
                    "Points: "+editTextpts.getText().toString());
            cardtextView_title.setTextSize(20);

            TextView textView_otime = dialogView.findViewById(R.id.card_otime);
            textView_otime.setText(getIntent().getStringExtra("body"));

            TextView textView_ctime = dialogView.findViewById(R.id.card_ctime);
            textView_ctime.setText("Cancel");
            textView_ctime.setOnClickListener(v1 -> alertDialog.dismiss());

            textView_otime.setText("Sumbit");
            // The points are trimmed and the choice is sent as its digit. Example: Bahar with " 50
            // " entered sends uamt "50" and strselect "2". With choice 0 nothing is sent.
            textView_otime.setOnClickListener(v12 -> {
                if(choice==1) {
                    Snackbar.make(v12, "1", Snackbar.LENGTH_SHORT).show();
                    uamt = editTextpts.getText().toString().trim();
                    strselect = String.valueOf(choice);
                    setGame(umob,usessid,uamt,strid,strselect,strtype);
                }
                else if(choice==2){
                    Snackbar.make(v12, "2", Snackbar.LENGTH_SHORT).show();
                    uamt = editTextpts.getText().toString().trim();
                    strselect = String.valueOf(choice);
                    setGame(umob,usessid,uamt,strid,strselect,strtype);
                }
                // The popup closes whether or not a bet was sent.
                alertDialog.dismiss();
            });
            alertDialog.show();
        });
    }

    /**
     * On "true" the points field is cleared so the next bet starts empty; on "false" it is kept so
     * the user can correct it.
     */
    private void setGame(String umob,String usessid,String uamt,String strid,String strselect,String strtype) {
        progress.show();
        Call<PlayGames> call = UrlFile.getInstance1().getMyApi1().sendGames(umob,usessid,uamt, strid, strselect, strtype);
        call.enqueue(new Callback<PlayGames>() {
            @Override
            public void onResponse(Call<PlayGames> call, Response<PlayGames> response) {
                PlayGames user = response.body();
                // A missing body goes to onFailure, which logs it, dismisses the dialog and shows
                // the HTTP status message.
                if (user == null) { onFailure(call, new Exception(response.message())); return; }
                if (user.getStatus().equals("true")) {
                    Toast.makeText(PlayGamesActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
                    editTextpts.getText().clear();
                    progress.dismiss();
                }else if(user.getStatus().equals("false")) {
                    progress.dismiss();
                    Toast.makeText(PlayGamesActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PlayGames> call, Throwable t) {
                Log.e("error",""+t.getMessage());
                progress.dismiss();
                Toast.makeText(PlayGamesActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
