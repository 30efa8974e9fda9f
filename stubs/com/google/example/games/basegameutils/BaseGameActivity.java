/* Stand-in for the BaseGameUtils sample library (BaseGameActivity): the game activity base that
 * owns a GameHelper. It sits between the project's RGame and GSActivity. */
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zensarel.game.fw.activity.RGame;

public abstract class BaseGameActivity extends RGame implements GameHelper.GameHelperListener
{
	protected GameHelper mHelper;

	protected BaseGameActivity()
	{
		// Built and set up in the constructor with no onStart hook, so, unlike the sample library,
		// nothing signs in automatically.
		this.mHelper = new GameHelper(this);
		this.mHelper.setup(this);
	}

	protected GoogleApiClient getApiClient()
	{
		return this.mHelper.getApiClient();
	}

	public boolean isSignedIn()
	{
		return this.mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn()
	{
		this.mHelper.beginUserInitiatedSignIn();
	}

	protected String getInvitationId()
	{
		return this.mHelper.getInvitationId();
	}

	protected void signOut()
	{
		this.mHelper.signOut();
	}
}
