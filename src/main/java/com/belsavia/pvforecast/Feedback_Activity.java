/*
 * Lets the user type feedback and hands it to an email app. The send button's listener reads the
 * text box, builds an ACTION_SEND intent with a fixed recipient and subject, and opens a chooser.
 */
package com.belsavia.pvforecast;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Feedback_Activity extends AppCompatActivity {

    private String text_string,transfer_txt;
    private EditText body_mail;
    private Button send_fd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_layout);


        final Button send_bt = findViewById(R.id.send);
        send_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText checker = findViewById(R.id.feedback_txt);
                text_string = checker.getText().toString();

                // An empty box sends a placeholder prompt as the body instead of an empty message.
                if (!text_string.isEmpty()) {

                    transfer_txt = text_string;
                } else {
                    transfer_txt = "Enter your feedback";
                }
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String aEmailList[] = {"feedback@mail.example"};
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FEEDBACK: PV FORECAST");
                emailIntent.putExtra(Intent.EXTRA_TEXT, transfer_txt);

                // If no activity can take the intent, a short toast is shown instead of letting
                // the exception end the activity.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send feedback"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Feedback_Activity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
