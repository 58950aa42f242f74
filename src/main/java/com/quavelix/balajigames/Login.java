package com.quavelix.balajigames;

import androidx.appcompat.app.AppCompatActivity;

/** The sign-in screen that the OTP screen opens; nothing in the app says more of it. */
public class Login extends AppCompatActivity {
}
