package com.dorsatix.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorsatix.R;
import com.dorsatix.util.PreferenceMT;
import com.dorsatix.welcome.ui.WelcomeActivity;

/**
 * Entry screen that gates WelcomeActivity behind the password string resource. After one correct
 * entry the password is saved in preferences, and later launches that find the saved value
 * matching go straight through.
 */
public class LoginActivity  extends Activity {


    protected EditText passwordtext;
    protected Button connexionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acces au preference precedemment enregistrer
        PreferenceMT preference = new PreferenceMT(this);
        // recuperer le mot de passe enregistrer
        String motDePasseUtilisateurEnregistrer = preference.getPasswordUtilisateur();

        // Si mot de passe correspond a celui donner lancer l'activité WelcomeActivity
        if(motDePasseUtilisateurEnregistrer!= null && motDePasseUtilisateurEnregistrer.equals(PreferenceMT.hash(getString(R.string.password)))){
            authentificationSuccess();
        }
        // Must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        passwordtext = (EditText) findViewById(R.id.passwordtext);
        connexionBtn = (Button) findViewById(R.id.loginButton);
        connexionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si l'utilisateur cliquer sur se connecter avec du text
                if(passwordtext.getText().toString()!= null){
                    // Que ce passe t'il avec le mot de passe saisie
                    authentification(passwordtext.getText().toString());
                }
                else{
                    authentificationError(0);
                }
            }
        });
    }

    //Permet d'authentifier l'utilisateur avec le mot de passe saisie
    void authentification(String motDePasseUtilisateur){
        // Si l'utilisateur ne saisie pas de text
        if(motDePasseUtilisateur.isEmpty() || motDePasseUtilisateur.equals(" ")){
            authentificationError(1);
        }
        // Si l'utilisateur entre le bon mot de passe
        else if(motDePasseUtilisateur.equals(getString(R.string.password)))
        {
            // Enregistrement du mot de passe
            PreferenceMT preference = new PreferenceMT(this);
            preference.setPasswordUtilisateur(motDePasseUtilisateur);
        //Permet de passer a l'activité WelcomeActivity
        authentificationSuccess();
        }
        // Si l'utilisateur entre le mauvais mot de passe
        else
        {
            authentificationError(2);
        }
    }

    /**
     * finish() takes the login screen off the back stack, so Back from WelcomeActivity does not
     * return here.
     */
    void authentificationSuccess(){
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * c selects the message: 0 for no text, 1 for an empty field, 2 for a wrong password. Any
     * other value shows only the title.
     */
    void authentificationError(int c){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Saisie du password");
        switch (c){
            case 0:
                alertDialogBuilder.setMessage("Veuillez saisir votre mot de passe");
                break;
            case 1:
                alertDialogBuilder.setMessage("Le champs ne doit être vide");
                break;
            case 2:
                alertDialogBuilder.setMessage("Mot de passe incorrect");
                break;
        }
        // The OK button only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog= alertDialogBuilder.create();
        alertDialog.show();
    }
}
