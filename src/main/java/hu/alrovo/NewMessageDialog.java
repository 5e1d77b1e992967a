/*
 * Shows an incoming chat request built from the launching Intent's string extras name, age, userid
 * and message, and lets the user accept or decline it. Accepting opens ChatActivity for the
 * sender's userid and closes this screen, while declining only closes it.
 */
package hu.alrovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import hu.alrovo.base.AlroVoBaseActivity;
import hu.alrovo.service.URLs;

public class NewMessageDialog extends AlroVoBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message_dialog);
		TextView tvMessage = (TextView) this.findViewById(R.id.tvMessage);
		TextView tvName = (TextView) this.findViewById(R.id.tvName);
		SmartImageView ivAvatar = (SmartImageView) this.findViewById(R.id.ivAvatar);
		
		tvName.setText(this.getIntent().getStringExtra("name") + " (" + this.getIntent().getStringExtra("age") + ")");
		// The userid extra must be a decimal integer string, because it is parsed before the
		// 150-pixel profile image URL is built.
		ivAvatar.setImageUrl(URLs.GetUrlForProfilImage(Integer.parseInt(this.getIntent().getStringExtra("userid")), 150));
		
		// An empty message hides the text view completely; any other message is shown wrapped in
		// double quotes.
		if(this.getIntent().getStringExtra("message").equals(""))
			tvMessage.setVisibility(View.GONE);
		else
		{
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText("\"" + this.getIntent().getStringExtra("message") + "\"");
		}
		
		
		Button buttonYes = (Button) this.findViewById(R.id.buttonYes);
		Button buttonNo = (Button) this.findViewById(R.id.buttonNo);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent i = new Intent(getApplicationContext(), ChatActivity.class);
				 i.putExtra("chatByUserId", getIntent().getStringExtra("userid"));		 
				 startActivity(i);
				 // finish() takes the dialog off the back stack, so pressing Back in the chat does
				 // not return to it.
				 finish();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
