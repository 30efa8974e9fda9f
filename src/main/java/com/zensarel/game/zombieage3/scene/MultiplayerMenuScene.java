/*
 * A menu scene for choosing a multiplayer connection. Two top-level options set
 * MultiplayerConstants.connectionMode to 0 or 1 and swap which sub-options are visible: join and
 * create for mode 0; sign-in, quick game, invite and invitations for mode 1. Join and create set
 * MultiplayerConstants.sendTarget before using the connection, and showReadyState later reads that
 * value to decide whether the Play button appears. Play starts the GameScene level and dispatches
 * a UI event message, and a Ping Pong button dispatches an int message. Each frame the scene
 * re-anchors itself to the camera.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.SelectableButton;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerManager;
import com.zensarel.game.zombieage3.multiplayer.message.SingleIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class MultiplayerMenuScene extends BaseScene {
	private Text localWifiButton;
	private Text googlePlayButton;
	private Text joinButton;
	private Text createServerButton;
	private Text signInButton;
	private Text quickGameButton;
	private Text inviteFriendsButton;
	private Text seeInvitationsButton;

	/**
	 * These three are switched between the pre-ready and ready layouts by showSceneById and
	 * showReadyState.
	 */
	PressableSprite backButton;
	Text readyText;
	SelectableButton playButton;

	public MultiplayerMenuScene() {
		super(44);
		setBackgroundEnabled(false);

		// Must run before the Ping Pong button is built, since that button is positioned from
		// seeInvitationsButton.
		initMenu();

		backButton = new PressableSprite(0, 0, TextureCache.getRegion("b_back.png"), RGame.vbo);
		registerTouchArea(backButton);
		backButton.setListener(new PressableSprite.PressListener() {

			@Override
			public void onPressed(PressableSprite button) {
				back();
			}
		});
		attachChild(backButton);
		
		
		readyText = new ColoredText(100, 300, FontManager.getFont("font60.fnt"), "READY", RGame.vbo);
		// Scaling happens around the text's middle rather than its corner.
		readyText.setScaleCenter(readyText.getWidth() * 0.5f, readyText.getHeight() * 0.5f);
		MiscUtils.centerShape(readyText, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);


		attachChild(readyText);

		playButton = new SelectableButton(0, 400, FontManager.getFont("font60.fnt"), "Play", RGame.vbo);
		// Anchors the Play button to the bottom-right corner of the camera area.
		playButton.setPosition(RGame.CAMERA_WIDTH - playButton.getWidth(), RGame.CAMERA_HEIGHT - playButton.getHeight());
		
		attachChild(playButton);
		registerTouchArea(playButton);

		playButton.setListener(new SelectableButton.OnTapListener() {
			@Override
			public void onTap(SelectableButton button) {
				GameScene scene = SceneManager.getSceneByClass(GameScene.class);
				// If no GameScene is registered, only the message is sent.
				if (scene != null) {
					scene.startLevel();
					SceneManager.showScene(scene);
				}
				
				// The dispatcher is asked for message type 18, the result is cast to
				// UiEventMessage, and event id 0 is sent.
				UiEventMessage msg = (UiEventMessage) MessageDispatcher.getInstance().createMessage((byte) 18);
				msg.setEventId(0);
				
				MessageDispatcher.getInstance().sendMessage(msg);
			}
		});

		// Placed 100 units below seeInvitationsButton, which exists only because initMenu has
		// already run.
		SelectableButton ping =new SelectableButton(seeInvitationsButton.getX(), seeInvitationsButton.getY() + 100, FontManager.getFont("font60.fnt"), "Ping Pong", RGame.vbo);
		attachChild(ping);
		registerTouchArea(ping);
		
		ping.setListener(new SelectableButton.OnTapListener() {
			
			@Override
			public void onTap(SelectableButton button) {
				// Message type 0 is cast to SingleIntMessage and carries the value 0.
				SingleIntMessage msg = (SingleIntMessage) MessageDispatcher.getInstance().createMessage((byte) 0);
				
				msg.setValue(0);
				
				MessageDispatcher.getInstance().sendMessage(msg);
			}
		});
	}

	private void initMenu() {
		BaseScene.createOverlay(this);

		localWifiButton = new ColoredText(100, 250, FontManager.getFont("font60.fnt"), "LOCAL LAN WIFI", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				// Each option acts only on touch-down. The visibility check matters because
				// options share spots: join and sign-in both sit at (450, 200), and create and
				// quick game at (450, 300), so only the visible one of each pair responds.
				// Returning false leaves the event free for other touch areas.
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					// Mode 0 shows join and create and hides the four mode-1 options.
					MultiplayerConstants.connectionMode = 0;
					
					joinButton.setVisible(true);
					createServerButton.setVisible(true);
					signInButton.setVisible(false);
					quickGameButton.setVisible(false);
					inviteFriendsButton.setVisible(false);
					seeInvitationsButton.setVisible(false);
				}

				return false;
			}
		};

		googlePlayButton = new ColoredText(100, 390, FontManager.getFont("font60.fnt"), "GOOGLE PLAY", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					// Mode 1 reverses the mode-0 visibility.
					MultiplayerConstants.connectionMode = 1;
					
					joinButton.setVisible(false);
					createServerButton.setVisible(false);
					signInButton.setVisible(true);
					quickGameButton.setVisible(true);
					inviteFriendsButton.setVisible(true);
					seeInvitationsButton.setVisible(true);
				}

				return false;
			}
		};

		joinButton = new ColoredText(450, 200, FontManager.getFont("font60.fnt"), "JOIN (CLIENT)", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					joinGame();
				}

				return false;
			}
		};

		createServerButton = new ColoredText(450, 300, FontManager.getFont("font60.fnt"), "CREATE (SERVER)", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					createServer();
				}

				return false;
			}
		};

		signInButton = new ColoredText(450, 200, FontManager.getFont("font60.fnt"), "SIGN IN", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					// Posted with runOnUiThread, and the cast requires the context to be a
					// GSActivity.
					RGame.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((GSActivity) RGame.getContext()).requestSignIn();
						}
					});
				}

				return false;
			}
		};
		
		quickGameButton = new ColoredText(450, 300, FontManager.getFont("font60.fnt"), "QUICK GAME", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					
					RGame.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((GSActivity) RGame.getContext()).startQuickGame();
						}
					});
				}

				return false;
			}
		};
		
		inviteFriendsButton = new ColoredText(450, 400, FontManager.getFont("font60.fnt"), "INVITE FRIENDS", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					
					// Unlike sign-in and quick game, this call is made directly, without
					// runOnUiThread here.
					MultiplayerManager.getInstance().getGooglePlayManager().showOnUi();
				}

				return false;
			}
		};
		
		
		seeInvitationsButton= new ColoredText(450, 0, FontManager.getFont("font60.fnt"), "SEE INVITAIONS", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				if (touchEvent.isActionDown()) {
					if (!isVisible()) {
						return false;
					}
					
					((GSActivity) RGame.getContext()).showInvitations();
				}

				return false;
			}
		};
		
		ColoredText backText = new ColoredText(100, 500, FontManager.getFont("font60.fnt"), "BACK", RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
					// Unlike the other options, this one calls back() on every touch event, with
					// no down or visibility check.
					back();
				return false;
			}
		};
		
		// Laid out on the camera as the Play button is, so that they stay on screen at 1x too.
		googlePlayButton.setPosition(100, RGame.CAMERA_HEIGHT - googlePlayButton.getHeight());
		// Moves invite directly below the invitations option at y 0, replacing the y of 400 given
		// in its constructor.
		inviteFriendsButton.setPosition(seeInvitationsButton.getX(), seeInvitationsButton.getY() + seeInvitationsButton.getHeight());
		// Anchors BACK to the bottom-left corner.
		backText.setPosition(0, RGame.CAMERA_HEIGHT - backText.getHeight());

		attachChild(localWifiButton);
		attachChild(joinButton);
		attachChild(createServerButton);
		attachChild(googlePlayButton);
		attachChild(signInButton);
		attachChild(quickGameButton);
		attachChild(inviteFriendsButton);
		attachChild(seeInvitationsButton);
		attachChild(backText);

		registerTouchArea(localWifiButton);
		registerTouchArea(googlePlayButton);
		registerTouchArea(joinButton);
		registerTouchArea(createServerButton);
		registerTouchArea(signInButton);
		registerTouchArea(quickGameButton);
		registerTouchArea(inviteFriendsButton);
		registerTouchArea(seeInvitationsButton);
		registerTouchArea(backText);

		// At first only LOCAL LAN WIFI, GOOGLE PLAY and BACK are visible, so a mode must be picked
		// before any sub-option appears.
		joinButton.setVisible(false);
		createServerButton.setVisible(false);
		signInButton.setVisible(false);
		quickGameButton.setVisible(false);
		inviteFriendsButton.setVisible(false);
		seeInvitationsButton.setVisible(false);

		
	}
	private void joinGame() {
		// A sendTarget of -1 marks a joining client, and showReadyState then keeps Play hidden.
		MultiplayerConstants.sendTarget = -1;
		MultiplayerManager.getInstance().getConnection().joinDefaultServer();
	}

	private void createServer() {
		// A sendTarget of 1 is the value showReadyState checks before showing Play.
		MultiplayerConstants.sendTarget = 1;
		MultiplayerManager.getInstance().getConnection().startClient("SERVER 1");
	}

	@Override
	public void showSceneById(int id) {
		// Showing the scene resets it to the pre-ready layout: READY and Play hidden, back button
		// shown.
		readyText.setVisible(false);
		playButton.setVisible(false);
		backButton.setVisible(true);
		super.showSceneById(id);
	}
	
	public void showReadyState() {
		// Swaps the back button for the READY text once a connection is ready.
		backButton.setVisible(false);
		readyText.setVisible(true);
		// only the hosting side may start the game
		if (MultiplayerConstants.sendTarget == 1) {
			playButton.setVisible(true);
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		Camera cam = RGame.getContext().getCamera();

		// Keeps the scene's origin at the top-left of the visible camera area each frame, as the
		// backup popup does when shown.
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		// The scene updates with the fixed GameData.deltaTime instead of the real elapsed time.
		super.onManagedUpdate(GameData.deltaTime);
	}
}
