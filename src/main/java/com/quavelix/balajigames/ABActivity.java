package com.quavelix.balajigames;

import androidx.appcompat.app.AppCompatActivity;

/** The Andar Bahar game list that the play screen goes back to; nothing in the app says more of it. */
public class ABActivity extends AppCompatActivity {
}
