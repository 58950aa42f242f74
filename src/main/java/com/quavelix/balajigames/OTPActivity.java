/*
 * Verifies a one-time code sent to a phone number and then finishes a registration step chosen by
 * the "otype" intent extra. For types "1" and "2" a code is requested as soon as the screen opens.
 * An asynchronous messaging-token fetch fills utkn, dev_id and usessid, and every later request
 * carries them. A server status of "true" sends the user back to Login and clears the task, while
 * "false" shows the server's message.
 */
package com.quavelix.balajigames;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavelix.balajigames.api.files.UrlFile;
import com.quavelix.balajigames.api.response.AddMoney;
import com.quavelix.balajigames.api.response.Register;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPActivity extends AppCompatActivity {

    EditText editTextOTP;
    Button buttonVerify;
    ProgressDialog progress;
    /**
     * These start as null and are set only by the token callback, which also enables the verify
     * button, so requests sent before that callback carry null values.
     */
    String utkn,dev_id,usessid;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpactivity);

        // Back always returns to Login, and finishAffinity closes every activity below this one in
        // the task, so back cannot reach earlier screens.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivity(new Intent(getApplicationContext(), Login.class));
                finishAffinity();
            }
        });

        // "rmob" holds the phone number. For otype "1" or "2" a code is requested immediately; for
        // any other value no code is sent from here and the entered code goes through verifyKey
        // instead.
        phone = getIntent().getStringExtra("rmob");
        if(getIntent().getStringExtra("otype").equals("1")||getIntent().getStringExtra("otype").equals("2"))
            sendOTP(phone);

        // The dialog is created after sendOTP is called, but Retrofit delivers the reply on the
        // main thread after onCreate returns, so progress already exists when that callback
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");

        // If the token task fails, the three fields stay null and this callback does not enable
        // the verify button.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @SuppressLint("HardwareIds")
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    utkn = task.getResult();
                    dev_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // session id is the device id followed by the messaging token
                    usessid=dev_id + utkn;
                    buttonVerify.setEnabled(true);
                }
            }

        });

        editTextOTP = findViewById(R.id.otp_text);
        buttonVerify = findViewById(R.id.verify);
        // On an empty field it shows an error and dismisses the dialog; otherwise it dispatches on
        // otype: "1" registers the user with the code in one request, "2" sends the code with the
        // device data to registerOED, and any other value checks the code through verifyKey.
        buttonVerify.setOnClickListener(v -> {
            progress.show();
            if (editTextOTP.getText().toString().isEmpty()) {
                editTextOTP.requestFocus();
                editTextOTP.setError("Enter OTP");
                progress.dismiss();
            }else{
                if(getIntent().getStringExtra("otype").equals("1")){
                    registerUser(getIntent().getStringExtra("nm"),phone,getIntent().getStringExtra("pass"),dev_id,"",utkn,usessid);
                } else if (getIntent().getStringExtra("otype").equals("2")) {
                    Call<Register> call = UrlFile.getInstance1().getMyApi1().registerOED(dev_id,usessid,utkn,phone,editTextOTP.getText().toString());
                    call.enqueue(new Callback<Register>() {
                        @Override
                        public void onResponse(Call<Register> call, Response<Register> response) {
                            Register user = response.body();
                            // A missing body, for example after a non-2xx reply, is passed to
                            // onFailure with the HTTP status message, so the dialog is dismissed
                            // and the message is shown as a toast.
                            if (user == null) { onFailure(call, new Exception(response.message())); return; }
                            // Status arrives as text, so it is compared with the strings "true"
                            // and "false" rather than parsed as a boolean.
                            if (user.getStatus().equals("true")) {
                                progress.dismiss();
                                startActivity(new Intent(getApplicationContext(), Login.class));
                                finishAffinity();
                            }else if (user.getStatus().equals("false")){
                                progress.dismiss();
                                Toast.makeText(getApplicationContext(),""+user.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFailure(Call<Register> call, Throwable t) {
                            progress.dismiss();
                            Toast.makeText(getApplicationContext(),""+t.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    verifyKey(phone, editTextOTP.getText().toString());
                }
            }
        });
    }

    /**
     * Requests a code for strMob through tempOTP; either status only shows the server's message,
     * and the flow continues when the user taps verify.
     */
    private void sendOTP(String strMob) {
        Call<AddMoney> call = UrlFile.getInstance1().getMyApi1().tempOTP(strMob);
        call.enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney user = response.body();
                if (user == null) { onFailure(call, new Exception(response.message())); return; }
                if (user.getStatus().equals("false")) {
                    Toast.makeText(getApplicationContext(), ""+user.getMessage(), Toast.LENGTH_SHORT).show();
                }else if (user.getStatus().equals("true")){
                    Toast.makeText(getApplicationContext(), ""+user.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached for any non-null body, whatever its status.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                Toast.makeText(getApplicationContext(),""+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the entered code with dcreateKey. On "true" the flow continues with registerDevice
     * for otype "0" or "2", or with registerUser for "1"; on "false" the server message is shown
     * and the user can retry.
     */
    private void verifyKey(String phone, String key) {
        progress.show();
        Call<AddMoney> call = UrlFile.getInstance1().getMyApi1().dcreateKey(phone,key);
        call.enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney user = response.body();
                if (user == null) { onFailure(call, new Exception(response.message())); return; }
                if (user.getStatus().equals("true")) {
                    progress.dismiss();
                    if(getIntent().getStringExtra("otype").equals("0")||getIntent().getStringExtra("otype").equals("2")){
                        registerDevice(dev_id,usessid,utkn,phone);
                    }else if(getIntent().getStringExtra("otype").equals("1")){
                        registerUser(getIntent().getStringExtra("nm"),phone,getIntent().getStringExtra("pass"),dev_id,"",utkn,usessid);
                    }
                }else if (user.getStatus().equals("false")){
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),user.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(),t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers this device for the phone number with the device id, session id and messaging
     * token; on success it returns to Login and closes the task.
     */
    private void registerDevice(String deviceId, String usessid, String utkn, String phone) {
        progress.show();
        Call<Register> call = UrlFile.getInstance1().getMyApi1().registerED(deviceId,usessid,utkn,phone);
        call.enqueue(new Callback<Register>() {
            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                Register user = response.body();
                if (user == null) { onFailure(call, new Exception(response.message())); return; }
                if (user.getStatus().equals("true")) {
                    progress.dismiss();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                    finishAffinity();

                }else if (user.getStatus().equals("false")){
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),""+user.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(),""+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The code is read from the input field when the call is built, not passed in, and both
     * callers pass an empty email.
     */
    private void registerUser(String nm, String phone, String pass,String dev_id,String email,String utkn,String usessid) {
        Call<Register> call = UrlFile.getInstance1().getMyApi1().registerNewUser(nm,phone,pass,dev_id,email,utkn,usessid,editTextOTP.getText().toString());
        call.enqueue(new Callback<Register>() {
            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                Register user = response.body();
                // Logged before the null check, so a missing body logs "null".
                Log.d("register",String.valueOf(user));
                if (user == null) { onFailure(call, new Exception(response.message())); return; }
                if (user.getStatus().equals("true")) {
                    progress.dismiss();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                    finishAffinity();

                }else if (user.getStatus().equals("false")){
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),user.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(),t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
