/*
 * Shows the preference screen from R.xml.preferences, stored under a named SharedPreferences file,
 * and copies four checkboxes into static DataManager flags. Each click listener reads its checkbox
 * after the click and writes that state to the matching flag. The flags change only through clicks
 * made on this screen, and opening the screen does not load them.
 */
package hu.alrovo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import hu.alrovo.data.DataManager;

public class SettingsActivity extends PreferenceActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The name must be set before addPreferencesFromResource, so that the inflated preferences
		// read and write this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("895MusicFMPreferences");
		addPreferencesFromResource(R.xml.preferences);
		
		CheckBoxPreference radio_play_on_start_question = (CheckBoxPreference)findPreference("radio_play_on_start_question");
		radio_play_on_start_question.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()   
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// Preference runs its own toggle before it calls this listener, so isChecked
				// already holds the new state; returning true marks the click as handled.
				if(radio_play_on_start_question.isChecked())
					DataManager.SkipFirstStartMessage = true;
				else
					DataManager.SkipFirstStartMessage = false;
				
				return true;
			}
		});	
		
		CheckBoxPreference radio_play_on_start_play = (CheckBoxPreference)findPreference("radio_play_on_start_play");
		radio_play_on_start_play.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()   
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				if(radio_play_on_start_play.isChecked())
					DataManager.StartPlayerOnStart = true;
				else
					DataManager.StartPlayerOnStart = false;
				
				return true;
			}
		});	
		
		CheckBoxPreference mobil_data_start_message = (CheckBoxPreference)findPreference("mobil_data_start_message");
		mobil_data_start_message.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()   
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				if(mobil_data_start_message.isChecked())
					DataManager.WarningWhenMobilDataIsActive = true;
				else
					DataManager.WarningWhenMobilDataIsActive = false;
				
				return true;
			}
		});	
		
		CheckBoxPreference enable_buffer_sound = (CheckBoxPreference)findPreference("enable_buffer_sound");
		enable_buffer_sound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()   
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				if(enable_buffer_sound.isChecked())
					DataManager.EnableBufferingSound = true;
				else
					DataManager.EnableBufferingSound = false;
				
				return true;
			}
		});	
	}
}
