/*
 * Shows the community intro screen and forwards taps on its register and login buttons to the
 * inherited listener, calling onRegister and onLogin respectively; the listener alone decides what
 * happens next.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Angebote.R;

public class IntroFragment extends AuthBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.community_intro_fragment, container, false);

		view.findViewById(R.id.community_intro_register_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onRegister();
			}
		});

		view.findViewById(R.id.community_intro_login_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onLogin();
			}
		});

		return view;
	}
}
