/*
 * Builds and runs the in-game heads-up display: an on-screen joystick, fire, melee, weapon-switch,
 * pause and boost-item buttons, plus a health bar, mission counter, kill-streak and combo popups,
 * a blood overlay and a "go" arrow. Touches on these sprites become calls on a PlayerController.
 * Gamepad keys and analog aim are replayed as simulated touches on the same sprites, so both kinds
 * of input pass through the same handlers. Boolean flags and the saved tutorial counter in the
 * player stats decide which controls respond, and they move a step-by-step tutorial forward
 * through TutorialPointer callbacks. resume() starts each round, and onManagedUpdate() shows
 * queued item tutorials and keeps the visible boost slots packed at the front.
 */
package com.zensarel.game.zombieage3.gui;

import static com.zensarel.game.fw.activity.RGame.CAMERA_HALF_HEIGHT;
import static com.zensarel.game.fw.activity.RGame.CAMERA_HEIGHT;
import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.LONG_DEVICE;
import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;
import static com.zensarel.game.fw.activity.RGame.vbo;

import android.view.KeyEvent;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.datasaver.SaveFlags;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.BloodPool2;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.pool.TutorialPointer.Callback2;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import balance.RewardCalc;
import callbacks.Callbacks;
import config.DebugFlags;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuartIn;
import org.andengine.util.modifier.ease.EaseQuartOut;

/**
 * One Entity holds every HUD child. It also acts as the listener for GameData events, for boost
 * slot callbacks through onData, and for Callbacks receiver events such as onTurnChanged and
 * onStageChanged. The constructor attaches this entity to the given HUD scene, but no control
 * receives touches until registerTouchAreas() has been called with the scene that dispatches them.
 */
public class Hud extends Entity implements Callbacks.Listener, GameData.GameDataListener, Callbacks.Receiver
{

    public static final int PHASE_IDLE = 0;
    public static final int PHASE_JOYSTICK = 1;
    public static final int PHASE_FIRE = 2;
    public static final int PHASE_ATTACK = 3;
    /**
     * Horizontal midpoint between the joystick's right edge and the melee button's left edge,
     * written by the constructor. The field is static, so the most recently built Hud sets the
     * value every reader sees.
     */
    public static float actionGapX = 250;
    /**
     * Number of boost slots shown at full alpha. Slots past this index start at alpha 0, and once
     * hasUnlockedA() is true onManagedUpdate keeps them at 0. The slot touch handler rejects alpha
     * 0, so those slots also ignore taps.
     */
    private static int visibleBoostCount = 4;
    /**
     * Set by updateHealth when all medkit tutorial conditions hold. onManagedUpdate turns it into
     * mReadyForMedkitTut once the mission handler reports isCleared(). While it is set, every
     * boost slot ignores touches.
     */
    public boolean mMedkitTutQueued;
    /**
     * While true, the next use of an item with id 3 runs the branch that completes the medkit
     * tutorial in the boost slot handler, instead of the normal use path.
     */
    public boolean mReadyForMedkitTut;
    /**
     * Ammo counterpart of mMedkitTutQueued. onAmmoChanged sets it, onManagedUpdate consumes it
     * once the handler is cleared, and it blocks boost taps in the meantime.
     */
    private boolean mAmmoTutQueued;
    /**
     * While true, the next use of item 0 or 1 runs the branch that completes the ammo tutorial.
     */
    private boolean mReadyForAmmoTut;

    /**
     * Bike tutorial flags. resume() arms fire-pending at bike sub-step 0 and the first joystick
     * touch consumes it. Brake-pending is armed when the fire hint closes and is consumed by the
     * next fire press.
     */
    private boolean mBikeBrakeTutPending;
    private boolean mBikeFireTutPending;
    /**
     * Index into mBoostSlots of the slot the gamepad X button acts on. selectBoost and cycleBoost
     * keep it in range.
     */
    private int mSelectedBoostIndex;
    /**
     * Last scene-space aim point computed by setAnalogAim while aiming, reused when the stick is
     * released.
     */
    private float mLastAnalogX;
    private float mLastAnalogY;
    /**
     * True once the joystick has been released, so a drag leaving the touch square sends only one
     * release to the joystick instead of one per move event.
     */
    private boolean mJoystickReleased;
    /**
     * Main tutorial chain flags. A tutorial callback arms each one, and the next touch on a set
     * control consumes it: fire-pending by the joystick, melee-pending by the fire button,
     * attack-pending by the melee button. resume() clears all of them when the scale-in finishes.
     */
    private boolean mFireTutPending;
    private boolean mMeleeTutPending;
    /**
     * Set when the weapon tutorial asks the player to hold fire. The next fire release ends that
     * tutorial and re-enables the weapon button, spawning and boosts. While it is set, melee
     * presses are ignored.
     */
    private boolean mAutoFireActive;
    private boolean mAttackTutPending;
    /**
     * True while the weapon-switch tutorial waits for the weapon button. Melee and fire presses
     * are refused meanwhile, and a weapon press hides the pointer.
     */
    private boolean mWeaponTutActive;
    /**
     * Input switches checked by the touch handlers. mControlsEnabled gates the joystick, melee,
     * fire and weapon buttons and gamepad boost cycling. The other three each gate a single
     * control.
     */
    private boolean mWeaponButtonEnabled = true;
    private boolean mControlsEnabled = true;
    private boolean mBoostEnabled = true;
    /**
     * Pointer id that currently owns the joystick, or -1 when no finger does. Other pointers are
     * refused, so a second finger entering the joystick square cannot take over movement.
     */
    int mActivePointerId = -1;
    private boolean mFireEnabled = true;
    /**
     * Full-screen rectangle that flashScreen fades from opaque to clear. It stays hidden and skips
     * updates while idle.
     */
    private Rectangle mFlashRect;
    /**
     * Invisible square in the lower-left corner that receives joystick touches. mMoveJoystick only
     * draws the result and is never registered for touches itself.
     */
    private Rectangle mMoveTouchArea;
    private PlayerController mController;
    private PointerSprite mMoveJoystick;
    private TiledSprite mAttackButton;
    private TiledSprite mFireButton;
    private AmmoCounter mWeaponButton;
    private AnimatedBar mHealthBar;
    private Text mHealthText;
    private UncoloredSprite mMissionBox;
    private Text mMissionText;
    private RegionSprite mMissionIcon;
    private Text mCoinsText;
    private Text mTimeText;
    private Text mKillsText;
    public boolean mPendingExit;
    private StateButton mPauseButton;
    /**
     * One slot per usable bag item. Array order is also display order: onManagedUpdate swaps
     * entries together with their positions so that visible slots come first.
     */
    private BoostHUD[] mBoostSlots;
    /**
     * Scratch buffer rebuilt every frame with the indices of visible slots, followed by -1 for the
     * rest.
     */
    private int[] mVisibleSlotOrder;
    /**
     * Frame animation played by resume() after its stage delay. Its finish callback switches the
     * mission handler into mode 3.
     */
    private FrameAnimationEntity mReadyHand;
    private RegionSprite mBloodOverlay;
    private AnimatedSprite mGoAnimation;
    private ComboDisplay mComboDisplay;
    private KillMessage mKillMessage;

    public Hud(PlayerController controller, IEntity hudScene)
    {
        super();

        // Registers this HUD as the target of tutorial hints, so TutorialPointer can place its
        // arrows and text against this entity. Bike tutorial steps 2 and 3 read it back through
        // getHintGui().
        TutorialPointer.getInstance().setHintGui(this);

        mFlashRect = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, vbo);
        mFlashRect.setAlpha(0.0f);
        mFlashRect.setVisible(false);
        mFlashRect.setIgnoreUpdate(true);
        attachChild(mFlashRect);

        // The joystick area is a square two thirds of the camera height tall, but never smaller
        // than 256 scaled pixels. With a camera height of 480 and a scale factor of 1 it is
        // max(320, 256) = 320. On long devices it is 30 scaled pixels wider to cover the shifted
        // joystick, but the bounds checks below use only moveTouchSize.
        float moveTouchSize = Math.max(CAMERA_HEIGHT * 2f / 3f, 256 * SCALE_FACTOR);
        mMoveTouchArea = new Rectangle(0, CAMERA_HEIGHT - moveTouchSize, moveTouchSize + (LONG_DEVICE ? 30 : 0) * SCALE_FACTOR, moveTouchSize, vbo)
        {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y)
            {
                if (!mControlsEnabled)
                {
                    return false;
                }

                // Until hasUnlockedA() is true, the joystick stays dead until the tutorial counter
                // reaches 1. The first tutorial text in resume() sets that value when it finishes.
                if (!GameData.getInstance().hasUnlockedA() && GameData.getInstance().getPlayerStats().getCounter().getValue() < 1)
                {
                    return false;
                }
                // A touch takes ownership when no pointer owns the joystick, or when it is the
                // only finger on screen. The second case lets ownership recover if an earlier
                // release was never delivered.
                if (mActivePointerId == -1 || event.getMotionEvent().getPointerCount() == 1)
                {
                    mActivePointerId = event.getPointerID();
                }
                if (mActivePointerId != event.getPointerID())
                {
                    return false;
                }
                if (event.isActionDown())
                {
                    // First link of the chain. The first joystick press after counter 1 hides the
                    // hint and, after 1s, points at the fire button. When that text closes, the
                    // counter becomes 2, which unlocks the fire button, and the melee hint is
                    // armed for the next fire press.
                    if (mFireTutPending)
                    {
                        mFireTutPending = false;

                        TutorialPointer.getInstance().hide();
                        TutorialPointer.getInstance().showDialogDelayed(false, 1f, new Callback2()
                        {
                            @Override
                            public void onFinished()
                            {
                                TutorialPointer.getInstance().showArrowAtFlipped(false, 90,
                                        false,
                                        mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                        mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR,
                                        Hud.this, TutorialPointer.ControlHint.BTN_B);
                                TutorialPointer.getInstance().showFingerOnSpriteCenter(mFireButton);
                                TutorialPointer.getInstance().showTextInternal(true, 1, TutorialPointer.Side.RIGHT,
                                        RES.tutorial_text_part1[2], Hud.this, 0f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        GameData.getInstance().getPlayerStats().getCounter().setValue(2);

                                        mMeleeTutPending = true;
                                    }

                                }, RES.gamepad_tut_fire);
                            }
                        });
                    }

                    // Bike tutorial. The first steering press completes sub-step 0 of the bike
                    // tutorial group and points at the fire button. When the text closes, fire is
                    // re-enabled and the brake hint is armed for the next fire press.
                    if (mBikeFireTutPending)
                    {
                        mBikeFireTutPending = false;

                        TutorialPointer.getInstance().hide();
                        TutorialPointer.getInstance().showDialogDelayed(false, 2f, new Callback2()
                        {
                            @Override
                            public void onFinished()
                            {
                                GameData.getInstance().getPlayerStats().getSubGroup().completeStep(0);

                                TutorialPointer.getInstance().showArrowAtFlipped(false, 90,
                                        false,
                                        mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                        mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR,
                                        Hud.this, TutorialPointer.ControlHint.BTN_B);
                                TutorialPointer.getInstance().showArrowOnSprite(mFireButton);
                                TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_bike_racing_3, Hud.this, new Callback2()
                                {

                                    @Override
                                    public void onFinished()
                                    {
                                        mBikeBrakeTutPending = true;
                                        setFireEnabled(true);
                                    }

                                });
                            }
                        });
                    }

                    // Touch coordinates are local to the touch square. Adding the square's origin
                    // and subtracting the joystick's origin converts them into joystick-local
                    // coordinates for pointAt. The 1.05 scale is the pressed look.
                    mJoystickReleased = false;
                    mMoveJoystick.showArrow();
                    mMoveJoystick.setScale(1.05f);
                    mMoveJoystick.pointAt(x + mMoveTouchArea.getX() - mMoveJoystick.getX(),
                            y + mMoveTouchArea.getY() - mMoveJoystick.getY(), mJoystickReleased, false);
                }
                else if (event.isActionMove())
                {
                    // Only movement inside the square steers. The check uses moveTouchSize, so the
                    // extra width added on long devices counts as outside.
                    if (x >= 0 && x <= moveTouchSize && y >= 0 && y <= moveTouchSize)
                    {
                        // A tutorial can disable controls in the middle of a drag. The pointer id
                        // is freed so the next touch can claim the joystick again.
                        if (!mControlsEnabled)
                        {
                            mActivePointerId = -1;
                            return false;
                        }

                        mJoystickReleased = false;
                        mMoveJoystick.setScale(1.05f);
                        mMoveJoystick.pointAt(x + mMoveTouchArea.getX() - mMoveJoystick.getX(),
                                y + mMoveTouchArea.getY() - mMoveJoystick.getY(), mJoystickReleased, false);

                        return true;
                    }

                    // Dragging outside releases the joystick at the out-of-bounds point only once,
                    // guarded by mJoystickReleased. It then restores normal size and frees the
                    // pointer so another touch can take over.
                    if (!mJoystickReleased)
                    {
                        mMoveJoystick.pointAt(x + mMoveTouchArea.getX() - mMoveJoystick.getX(),
                                y + mMoveTouchArea.getY() - mMoveJoystick.getY(), true, true);
                    }
                    mJoystickReleased = true;
                    mMoveJoystick.setScale(1f);
                    mActivePointerId = -1;

                    return false;
                }
                else if (event.isActionUp() || event.isActionCancel() || event.isActionOutside())
                {
                    // A lift inside the square releases the joystick at that point, shrinks it
                    // back and frees the pointer id.
                    if (x >= 0 && x <= moveTouchSize && y >= 0 && y <= moveTouchSize)
                    {
                        mJoystickReleased = true;
                        mMoveJoystick.pointAt(x + mMoveTouchArea.getX() - mMoveJoystick.getX(),
                                y + mMoveTouchArea.getY() - mMoveJoystick.getY(), mJoystickReleased, true);
                        mMoveJoystick.setScale(1f);
                        mActivePointerId = -1;

                        return false;
                    }
                }

                // Returning true marks the touch as consumed for the scene's touch dispatch.
                return true;
            }
        };
        attachChild(mMoveTouchArea);
        mMoveTouchArea.setVisible(false);
        mMoveTouchArea.setIgnoreUpdate(true);
        mController = controller;

        mMoveJoystick = new PointerSprite((21 * SCALE_FACTOR) + (LONG_DEVICE ? 30 : 0) * SCALE_FACTOR,
                CAMERA_HEIGHT - TextureCache.getRegion("control_move.png").getHeight() - 21 * SCALE_FACTOR,
                TextureCache.getRegion("control_move.png"), TextureCache.getRegion("control_move2.png"), vbo)
        {

            @Override
            public void onRotated(float angleRad)
            {
                // Both branches map the joystick angle through GameData.computeEllipsePoint with
                // the same nearRange and midRange radii and pass the resulting x and y to the
                // controller as the move vector. The bike racing branch only adds a log line with
                // the angle in degrees.
                if (Mission.isBikeRacing(MissionManager.getInstance().getCurrentHandler().getSpawnType()))
                {
                    float[] vector = GameData.computeEllipsePoint(angleRad,
                            CharacterActor.nearRange,
                            CharacterActor.midRange);

                    Logger.info("AnalogControl::onChance() - angle = ", (int) (angleRad * 180 / Math.PI), " vX = ", vector[0],
                            " - vY = ", vector[1]);

                    mController.setMoveVector(vector[0], vector[1]);
                }
                else
                {
                    float[] vector = GameData.computeEllipsePoint(angleRad,
                            CharacterActor.nearRange,
                            CharacterActor.midRange);
                    mController.setMoveVector(vector[0], vector[1]);
                }
            }

            // An angle-change notification stops the player by zeroing the move vector.
            @Override
            public void onAngleChanged(float angle)
            {
                mController.setMoveVector(0, 0);
            }

            @Override
            protected void onManagedDraw(GLState glState, Camera camera)
            {
                // In TV mode the on-screen joystick and buttons are not drawn. They stay
                // registered as touch areas, so onGamepadKey and setAnalogAim can still reach them
                // with simulated touches.
                if (!DisplayUtils.isTvModeEnabled())
                {
                    super.onManagedDraw(glState, camera);
                }
            }

        };
        attachChild(mMoveJoystick);

        // Both tiles of the melee button use the same image. Tile 1 marks the pressed state, and
        // on screen it differs only by the 1.05 scale.
        TiledTextureRegion regionAttack = TextureCache.createTiledRegion("attack",
                new ITextureRegion[]
                {
                    TextureCache.getRegion("control_attack.png"),
                    TextureCache.getRegion("control_attack.png")
                });
        mAttackButton = new TiledSprite(0, 0, regionAttack, vbo)
        {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y)
            {
                // Melee is locked until the tutorial counter reaches 3, unless hasUnlockedA() is
                // true. It is also ignored while hidden, as it is during bike racing.
                if (!GameData.getInstance().hasUnlockedA() && GameData.getInstance().getPlayerStats().getCounter().getValue() < 3)
                {
                    return false;
                }

                if (!isVisible())
                    return false;

                if (!mControlsEnabled)
                {
                    return false;
                }

                if (event.isActionDown())
                {
                    if (!mControlsEnabled)
                    {
                        return false;
                    }

                    if (mWeaponTutActive)
                    {
                        return false;
                    }

                    if (mAutoFireActive)
                    {
                        return false;
                    }

                    // Before hasUnlockedA() is true, counter values 5 and 6 refuse melee presses.
                    // resume() sets 5 just before it runs the weapon-switch tutorial.
                    if (!GameData.getInstance().hasUnlockedA() && (GameData.getInstance().getPlayerStats().getCounter().getValue() == 5 || GameData.getInstance().getPlayerStats().getCounter().getValue() == 6))
                    {
                        return false;
                    }

                    // Last link of the chain: it completes only on a melee press while the
                    // controller reports attack state 1. After the text and a dialog, the counter
                    // becomes 4, the weapon button is enabled and the mission handler's
                    // spawnAtStart runs.
                    if (mAttackTutPending && mController.getAttackState() == 1)
                    {
                        mAttackTutPending = false;

                        TutorialPointer.getInstance().hide();
                        TutorialPointer.getInstance().showTextInternal(true, 1, TutorialPointer.Side.RIGHT,
                                RES.tutorial_text_part1[4],
                                Hud.this, 3f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        GameData.getInstance().getPlayerStats().getCounter().setValue(4);

                                        TutorialPointer.getInstance().showDialogSimple(true, new Callback2()
                                        {
                                            @Override
                                            public void onFinished()
                                            {
                                                Hud.this.setWeaponEnabled(true);
                                                MissionManager.getInstance().getCurrentHandler().spawnAtStart();
                                            }
                                        });
                                    }
                                }, null);
                    }

                    // Melee triggers once per press. Release, cancel or dragging off the button
                    // only restores the idle tile and scale.
                    mAttackButton.setCurrentTileIndex(1);
                    mAttackButton.setScale(1.05f);
                    mController.meleeAttack();
                }
                else if (event.isActionCancel() || event.isActionOutside() || event.isActionUp())
                {
                    mAttackButton.setCurrentTileIndex(0);
                    mAttackButton.setScale(1f);
                }
                else
                {
                    if (x < 0 || x > mAttackButton.getWidth() || y < 0 || y > mAttackButton.getHeight())
                    {
                        mAttackButton.setCurrentTileIndex(0);
                        mAttackButton.setScale(1f);
                    }
                }

                return true;
            }

            @Override
            protected void onManagedDraw(GLState glState, Camera camera)
            {
                if (!DisplayUtils.isTvModeEnabled())
                {
                    super.onManagedDraw(glState, camera);
                }
            }

        };
        attachChild(mAttackButton);

        mFireButton = new TiledSprite(0, 0,
                TextureCache.createTiledRegion("fire",
                        new ITextureRegion[]
                        {
                            TextureCache.getRegion("control_fire.png"),
                            TextureCache.getRegion("control_fire.png")
                        }),
                vbo)
        {
            // Set when a press starts firing and cleared when a drag off the button stops it. A
            // later up event only stops firing while this is true.
            private boolean firing;

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y)
            {
                // Fire unlocks at counter 2, one step before melee, unless hasUnlockedA() is true.
                // setFireEnabled can also block it, as the bike tutorial does until its fire hint
                // has been read.
                if (!GameData.getInstance().hasUnlockedA() && GameData.getInstance().getPlayerStats().getCounter().getValue() < 2)
                {
                    return false;
                }

                if (!isVisible())
                    return false;

                if (!mControlsEnabled)
                {
                    return false;
                }

                if (!mFireEnabled)
                {
                    return false;
                }

                if (event.isActionDown())
                {
                    if (!mControlsEnabled)
                    {
                        return false;
                    }

                    // Before hasUnlockedA() is true, fire presses are refused at counter 3, when
                    // the melee hint is active, and at counter 5, when the weapon-switch tutorial
                    // runs.
                    if (!GameData.getInstance().hasUnlockedA() && (GameData.getInstance().getPlayerStats().getCounter().getValue() == 5 || GameData.getInstance().getPlayerStats().getCounter().getValue() == 3))
                    {
                        return false;
                    }

                    if (mWeaponTutActive)
                    {
                        return false;
                    }

                    // During the auto-fire hint a press only hides the pointer. Firing goes on as
                    // usual, and the release below ends that tutorial.
                    if (mAutoFireActive)
                    {
                        TutorialPointer.getInstance().hide();
                    }

                    // Second link of the chain. The first fire press after counter 2 points at the
                    // melee button after 2s. When the text closes, the counter becomes 3 and the
                    // melee step is armed.
                    if (mMeleeTutPending)
                    {
                        mMeleeTutPending = false;

                        TutorialPointer.getInstance().hide();
                        TutorialPointer.getInstance().showDialogDelayed(false, 2f, new Callback2()
                        {
                            @Override
                            public void onFinished()
                            {
                                TutorialPointer.getInstance().showArrowAtFlipped(false, 0,
                                        true,
                                        mAttackButton.getX() - TutorialPointer.getInstance().getArrowWidth(),
                                        mAttackButton.getY() + mAttackButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2,
                                        Hud.this, TutorialPointer.ControlHint.BTN_A);
                                TutorialPointer.getInstance().showFingerOnSpriteCenter(mAttackButton);
                                TutorialPointer.getInstance().showTextInternal(true, 1, TutorialPointer.Side.RIGHT,
                                        RES.tutorial_text_part1[3], Hud.this, 0f, new Callback2()
                                        {
                                            @Override
                                            public void onFinished()
                                            {
                                                mAttackTutPending = true;
                                                GameData.getInstance().getPlayerStats().getCounter().setValue(3);
                                            }
                                        }, RES.gamepad_tut_melee);
                            }
                        });
                    }

                    // Last bike tutorial step: the brake press turns on the handler's spawning and
                    // shows a delayed dialog.
                    if (mBikeBrakeTutPending)
                    {
                        mBikeBrakeTutPending = false;

                        TutorialPointer.getInstance().hide();

                        MissionManager.getInstance().getCurrentHandler().enableSpawn();

                        TutorialPointer.getInstance().showDialogDelayed(true, 2f, null);
                    }

                    // startFiring runs on press and stopFiring on release, so the gun keeps firing
                    // for as long as the button is held.
                    mFireButton.setCurrentTileIndex(1);
                    mFireButton.setScale(1.05f);
                    mController.startFiring();
                    firing = true;
                }
                else if ((event.isActionCancel() || event.isActionOutside() || event.isActionUp()) && firing)
                {
                    mController.stopFiring();
                    mFireButton.setCurrentTileIndex(0);
                    mFireButton.setScale(1f);

                    // Ends the weapon tutorial. The weapon button is re-enabled, and after a 1.5s
                    // dialog the camera is released (setFixedCamera(-1)), spawning resumes and
                    // boosts are enabled. The drag-off branch below repeats the same steps.
                    if (mAutoFireActive)
                    {
                        mAutoFireActive = false;
                        mWeaponButtonEnabled = true;

                        TutorialPointer.getInstance().hide();
                        TutorialPointer.getInstance().showDialogDelayed(true, 1.5f, new Callback2()
                        {
                            @Override
                            public void onFinished()
                            {
                                MissionManager.getInstance().getCurrentHandler().setFixedCamera(-1);
                                MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                Hud.this.setBoostEnabled(true);
                            }
                        });
                    }
                }
                else
                {
                    // Dragging a held press off the button stops firing as if it had been
                    // released, and clears firing so the later up event does nothing.
                    if ((x < 0 || x > mFireButton.getWidth() || y < 0 || y > mFireButton.getHeight()) && firing)
                    {
                        mFireButton.setCurrentTileIndex(0);
                        mFireButton.setScale(1f);
                        mController.stopFiring();
                        firing = false;

                        if (mAutoFireActive)
                        {
                            mAutoFireActive = false;
                            mWeaponButtonEnabled = true;

                            TutorialPointer.getInstance().hide();
                            TutorialPointer.getInstance().showDialogDelayed(true, 1.5f, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    MissionManager.getInstance().getCurrentHandler().setFixedCamera(-1);
                                    MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                    Hud.this.setBoostEnabled(true);
                                }
                            });
                        }
                    }
                }

                return true;
            }

            @Override
            protected void onManagedDraw(GLState glState, Camera camera)
            {
                if (!DisplayUtils.isTvModeEnabled())
                {
                    super.onManagedDraw(glState, camera);
                }
            }

        };
        mFireButton.setPosition(CAMERA_WIDTH - 21 * SCALE_FACTOR - mFireButton.getWidth() - (LONG_DEVICE ? 30 : 0) * SCALE_FACTOR,
                CAMERA_HEIGHT - 21 * SCALE_FACTOR - mFireButton.getHeight());
        mAttackButton.setPosition(mFireButton.getX() - 21 * SCALE_FACTOR - mAttackButton.getWidth(), CAMERA_HEIGHT - 21 * SCALE_FACTOR - mAttackButton.getHeight());

        attachChild(mFireButton);

        mWeaponButton = new AmmoCounter(TextureCache.getRegion("icon_w1.png"),
                TextureCache.getRegion("weapons.png"),
                TextureCache.getRegion("weapons_hold.png"),
                TextureCache.getRegion("weapons_out.png"), vbo)
        {
            // A switch needs both a press and a release on the button. pressed records the press,
            // and ready is cleared when the finger drags out, so dragging off cancels without
            // switching.
            boolean pressed, ready;

            @Override
            public boolean onAreaTouched(TouchEvent sceneTouchEvent, float x, float y)
            {

                if (mControlsEnabled && mWeaponButtonEnabled)
                {
                    if (sceneTouchEvent.isActionDown())
                    {
                        // During the weapon tutorial a press hides the pointer, and a completed
                        // release moves that tutorial on.
                        if (mWeaponTutActive)
                        {
                            TutorialPointer.getInstance().hide();
                        }

                        updateRegion();
                        pressed = true;
                        ready = true;
                    }
                    else if (sceneTouchEvent.isActionUp())
                    {
                        if (pressed)
                        {
                            showLoadedRegion();
                            if (ready)
                            {
                                pressed = false;

                                // nextGun can return null. In that case no tutorial step, no slot
                                // save and no sound follow.
                                Gun gun = GameData.getInstance().getInventory().nextGun();
                                if (gun != null)
                                {
                                    // Weapon tutorial. After the switch, the button is disabled
                                    // and the pointer moves to the fire button. mAutoFireActive is
                                    // set when that text finishes, so the next fire release can
                                    // end the tutorial.
                                    if (mWeaponTutActive)
                                    {
                                        mWeaponTutActive = false;
                                        mWeaponButtonEnabled = false;

                                        TutorialPointer.getInstance().showArrowAtFlipped(false, 90, false,
                                                mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                                mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR,
                                                Hud.this, TutorialPointer.ControlHint.BTN_B);
                                        TutorialPointer.getInstance().showArrowOnSprite(mFireButton);
                                        TutorialPointer.getInstance().showTextInternal(false, 1, TutorialPointer.Side.RIGHT,
                                                RES.tutorial_text_part1[6], Hud.this, 0.5f, new Callback2()
                                                {
                                                    @Override
                                                    public void onFinished()
                                                    {
                                                        mAutoFireActive = true;
                                                    }
                                                }, RES.gamepad_tut_auto_fire);
                                    }

                                    // Shows the chosen gun on the button and has the inventory
                                    // save it as the current slot.
                                    setGun(gun);
                                    GameData.getInstance().getInventory().saveCurrentSlot();

                                    SoundManager.playSound(15);
                                }
                            }
                        }
                    }
                    else if (sceneTouchEvent.isActionMove() && pressed)
                    {
                        if (isOutOfBounds(x, y))
                        {
                            showLoadedRegion();

                            ready = false;
                            pressed = false;
                        }
                        else
                        {
                            ready = true;
                        }
                    }

                    return true;
                }

                return false;
            }
        };
        // The weapon button sits at the top right, 15 scaled pixels from the top and right edges,
        // or 45 from the right on long devices. The health bar is placed relative to it, so the
        // two move together.
        mWeaponButton.setPosition(CAMERA_WIDTH - mWeaponButton.getWidth() - ((LONG_DEVICE ? 3 : 1) * 15) * SCALE_FACTOR, 15 * SCALE_FACTOR);

        mHealthBar = new AnimatedBar(mWeaponButton.getX() + 2 * SCALE_FACTOR, mWeaponButton.getY() + 18 * SCALE_FACTOR,
                TextureCache.getRegion("hp2.png"),
                TextureCache.getRegion("hp1.png"), vbo);

        attachChild(mHealthBar);
        attachChild(mWeaponButton);
        // The health text is created as a child of the health bar, so every position set on it
        // below is relative to the bar.
        mHealthText = EntityHelper.createTextColored("0000", 9, FontManager.getFont("sfont60.fnt"), mHealthBar, null);
        MiscUtils.centerShape(mHealthText, mHealthBar.getWidth(), mHealthBar.getHeight() + 30 * SCALE_FACTOR);

        mMissionBox = new UncoloredSprite(0, 0, TextureCache.getRegion("mission_box.png"), vbo);
        attachChild(mMissionBox);

        mMissionBox.setPosition(51 * SCALE_FACTOR + (LONG_DEVICE ? 30 : 0) * SCALE_FACTOR, 144 * SCALE_FACTOR);
        mMissionText = EntityHelper.createTextFull("0000", 15, FontManager.getFont("font50.fnt"), mMissionBox, 0, new TextOptions(HorizontalAlign.CENTER));

        // The language index picks a vertical offset for the health text: 4 scaled pixels for TH,
        // -1 for VI, 6 for RU, 8 for JP and CN, and 3 for the rest. VI also raises the mission
        // text by 4. In every case the mission text is centred at 60% of the box width.
        final int language = RGame.getContext().getGameRef().getLanguage().getIndex();
        if (language == MultiLanguageManager.Language.TH.getIndex())
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    4 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f);
        }
        else if (language == MultiLanguageManager.Language.VI.getIndex())
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    -1 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f - 4 * SCALE_FACTOR);
        }
        else if (language == MultiLanguageManager.Language.RU.getIndex())
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    6 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f);
        }
        else if (language == MultiLanguageManager.Language.JP.getIndex())
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    8 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f);
        }
        else if (language == MultiLanguageManager.Language.CN.getIndex())
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    8 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f);
        }
        else
        {
            mHealthText.setPosition((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f,
                    3 * SCALE_FACTOR);

            mMissionText.setPosition(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f,
                    mMissionBox.getHeight() * 0.5f - mMissionText.getHeight() * 0.5f);
        }

        mMissionIcon = new RegionSprite(10 * SCALE_FACTOR, 120 * SCALE_FACTOR, TextureCache.getRegion("icon_mission_timer.png"), vbo);
        attachChild(mMissionIcon);

        // The debug texts are created only when the debug overlay flag is on. Each method that
        // touches them checks the same flag first.
        if (DebugFlags.isDebugOverlayEnabled())
        {
            final SizedFont font = FontManager.getFont("font50.fnt");
            float y = CAMERA_HEIGHT - 120 * SCALE_FACTOR;

            mCoinsText = EntityHelper.createTextFull("", 15, font, this, null, new TextOptions(HorizontalAlign.CENTER));
            mCoinsText.setPosition(200 * SCALE_FACTOR, y);

            mTimeText = EntityHelper.createTextFull("", 15, font, this, null, new TextOptions(HorizontalAlign.CENTER));
            mTimeText.setPosition(325 * SCALE_FACTOR, y);

            mKillsText = EntityHelper.createTextFull("", 15, font, this, null, new TextOptions(HorizontalAlign.CENTER));
            mKillsText.setPosition(475 * SCALE_FACTOR, y);
        }

        mPauseButton = EntityHelper.createImageButtonShort("b_pause.png", "b_pause_hold.png", this, null,
                new PressableSprite.PressListener()
                {
                    @Override
                    public void onPressed(PressableSprite button)
                    {
                        // When MultiplayerConstants.sendTarget is non-zero, a UiEventMessage is
                        // created and sent through the MessageDispatcher before returnToMenu runs.
                        if (MultiplayerConstants.sendTarget != 0)
                        {
                            UiEventMessage eventMessage = (UiEventMessage) MessageDispatcher.getInstance().createMessage((byte) 18);
                            eventMessage.setEventId(5);
                            MessageDispatcher.getInstance().sendMessage(eventMessage);
                        }

                        returnToMenu();
                    }
                });
        mPauseButton.setPosition(((LONG_DEVICE ? 3 : 1) * 15) * SCALE_FACTOR, 15 * SCALE_FACTOR);

        // On a television the pause button is hidden but still exists, so setPauseEnabled and
        // isPauseEnabled keep working.
        if (DisplayUtils.isTelevision())
        {
            mPauseButton.setVisible(false);
        }

        // Centres the first four slots between the pause button's right edge and the weapon
        // button's left edge. The row is four frame widths plus three 10-pixel gaps (30 scaled
        // pixels). Half of that width is subtracted from the midpoint to get the first slot's x.
        float startX = (mWeaponButton.getX() + mPauseButton.getX() + mPauseButton.getWidth()) * 0.5f - (30 * SCALE_FACTOR + TextureCache.getRegion("hud_boost_frame1.png").getWidth() * 4) * 0.5f;

        // One slot per usable bag item. Slots past visibleBoostCount are laid out further right
        // but made transparent.
        mBoostSlots = new BoostHUD[GameData.getInstance().getItemBag().getUsableCount()];

        for (int itemSlotIndex = 0; itemSlotIndex < mBoostSlots.length; itemSlotIndex++)
        {
            mBoostSlots[itemSlotIndex] = new BoostHUD(startX, 15 * SCALE_FACTOR, TextureCache.getRegion("hud_boost_frame1.png"),
                    TextureCache.getRegion("hud_boost_frame2.png"), vbo)
            {
                private boolean pressed, ready;

                @Override
                public boolean onAreaTouched(final TouchEvent event, final float x, final float y)
                {
                    // A tap is accepted only when the slot's cooldown is ready, boosts are
                    // enabled, the slot is visible and not faded to alpha 0, and no ammo or medkit
                    // tutorial is waiting for the cleared state.
                    if (isReady() && mBoostEnabled && isVisible() && getAlpha() != 0 && !mAmmoTutQueued && !mMedkitTutQueued)
                    {
                        if (event.isActionDown())
                        {
                            pressed = true;
                            ready = true;

                            showIdleRegion();
                        }
                        else if (event.isActionUp())
                        {
                            if (pressed)
                            {
                                showActiveRegion();

                                // A release inside after a press uses the item. pressed is
                                // cleared, so another up event without a new press does nothing.
                                if (ready)
                                {
                                    pressed = false;

                                    ItemData data = (ItemData) getItem();
                                    int count = data.getValue();
                                    // Items with a value below 1 are ignored: no tracking, no
                                    // effect and no count change.
                                    if (count >= 1)
                                    {
                                        EventTracking.onItemUse(data, MissionWorld.getInstance().getCurrentMission().getType());
                                        Logger.info("HUD::mBoostHUD::onAreaTouched() - data.getID() = ", data.getItemId(), " -- mReadyForAmmoTut = ", mReadyForAmmoTut, " -- mReadyForMedkitTut = ", mReadyForMedkitTut);

                                        // Completes the ammo tutorial, but only for items 0 and 1.
                                        // If slot flag 4 is still on, it is cleared when
                                        // hasUnlockedA() is true, and a dialog is shown whose
                                        // dismissal re-enables controls, the weapon button and
                                        // spawning.
                                        if (mReadyForAmmoTut)
                                        {
                                            if (data.getItemId() == 1 || data.getItemId() == 0)
                                            {
                                                mReadyForAmmoTut = false;

                                                final boolean t = GameData.getInstance().getPlayerStats().isSlotEnabled(4);

                                                Logger.info("HUD::mBoostHUD::onAreaTouched() - t = ", t);

                                                if (t)
                                                {
                                                    if (GameData.getInstance().hasUnlockedA())
                                                    {
                                                        GameData.getInstance().getPlayerStats().setSlotEnabled(4, false);
                                                    }

                                                    TutorialPointer.getInstance().showDialogWithFlag(true, false, new Callback2()
                                                    {
                                                        @Override
                                                        public void onFinished()
                                                        {
                                                            mControlsEnabled = true;
                                                            mWeaponButtonEnabled = true;
                                                            MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                                        }
                                                    });
                                                    TutorialPointer.getInstance().hide();
                                                }

                                                // The count only goes down when hasUnlockedA() is
                                                // true. Before that, items are applied without being
                                                // used up.
                                                if (GameData.getInstance().hasUnlockedA())
                                                {
                                                    count--;
                                                }
                                                data.setValue(count);

                                                if (mController != null)
                                                {
                                                    mController.applyBoostItem(GameData.getInstance().getItemAt(data.getItemId()));
                                                }

                                                // Once the count reaches 0 or less, the item is
                                                // unequipped from the bag.
                                                if (count <= 0)
                                                {
                                                    GameData.getInstance().getItemBag().unequipItem(data.getItemId());
                                                }
                                            }
                                        }
                                        else if (mReadyForMedkitTut)
                                        {
                                            // Completes the medkit tutorial in the same way as the
                                            // ammo branch, using item 3 and slot flag 5.
                                            if (data.getItemId() == 3)
                                            {
                                                mReadyForMedkitTut = false;

                                                final boolean t = GameData.getInstance().getPlayerStats().isSlotEnabled(5);

                                                Logger.info("HUD::mBoostHUD::onAreaTouched() - t = ", t);

                                                if (t)
                                                {
                                                    if (GameData.getInstance().hasUnlockedA())
                                                    {
                                                        GameData.getInstance().getPlayerStats().setSlotEnabled(5, false);
                                                    }

                                                    TutorialPointer.getInstance().showDialogWithFlag(true, false, new Callback2()
                                                    {
                                                        @Override
                                                        public void onFinished()
                                                        {
                                                            mControlsEnabled = true;
                                                            mWeaponButtonEnabled = true;
                                                            MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                                        }
                                                    });

                                                    TutorialPointer.getInstance().hide();
                                                }

                                                if (GameData.getInstance().hasUnlockedA())
                                                {
                                                    count--;
                                                }
                                                data.setValue(count);

                                                if (mController != null)
                                                {
                                                    mController.applyBoostItem(GameData.getInstance().getItemAt(data.getItemId()));
                                                }

                                                if (count <= 0)
                                                {
                                                    GameData.getInstance().getItemBag().unequipItem(data.getItemId());
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Below level 4, using item 0 or 1 clears slot flag 4
                                            // and using item 3 clears flag 5, both only when
                                            // hasUnlockedA() is true. onAmmoChanged and
                                            // updateHealth need those flags, so a player who has
                                            // already used the item never gets its tutorial.
                                            if (GameData.getInstance().getLevel() < 4)
                                            {
                                                if (data.getItemId() == 1 || data.getItemId() == 0)
                                                {
                                                    if (GameData.getInstance().getPlayerStats().isSlotEnabled(4) && GameData.getInstance().hasUnlockedA())
                                                    {
                                                        GameData.getInstance().getPlayerStats().setSlotEnabled(4, false);
                                                    }
                                                }
                                                else if (data.getItemId() == 3)
                                                {
                                                    if (GameData.getInstance().getPlayerStats().isSlotEnabled(5) && GameData.getInstance().hasUnlockedA())
                                                    {
                                                        GameData.getInstance().getPlayerStats().setSlotEnabled(5, false);
                                                    }
                                                }
                                            }

                                            if (GameData.getInstance().hasUnlockedA())
                                            {
                                                count--;
                                            }
                                            data.setValue(count);

                                            if (mController != null)
                                            {
                                                mController.applyBoostItem(GameData.getInstance().getItemAt(data.getItemId()));
                                            }

                                            if (count <= 0)
                                            {
                                                GameData.getInstance().getItemBag().unequipItem(data.getItemId());
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        else if (event.isActionMove() && pressed)
                        {
                            if (isOutside(x, y))
                            {
                                ready = false;
                                pressed = false;

                                showActiveRegion();
                            }
                            else
                            {
                                ready = true;
                            }
                        }

                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }

            };
            // The HUD receives slot callbacks through onData.
            mBoostSlots[itemSlotIndex].setListener(this);
            attachChild(mBoostSlots[itemSlotIndex]);

            // Slots are spaced by their own width plus 10 scaled pixels, which matches the three
            // gaps assumed when startX was centred.
            startX += mBoostSlots[itemSlotIndex].getWidth() + 10 * SCALE_FACTOR;

            if (itemSlotIndex >= visibleBoostCount)
            {
                mBoostSlots[itemSlotIndex].setAlpha(0);
            }
        }

        // Same length as mBoostSlots. onManagedUpdate refills it every frame.
        mVisibleSlotOrder = new int[mBoostSlots.length];

        // The ready hand is attached to the HUD scene, not to this entity, so the 2.5 to 1
        // scale-in that resume() applies to this entity does not affect it.
        mReadyHand = new FrameAnimationEntity(new SpritePool(hudScene, TextureCache.getRegion("hand21.png"), vbo));
        mReadyHand.load(SpriteCache.getCached("gfx/game/ready_sprite.json"), null);
        mReadyHand.setPosition(CAMERA_WIDTH / 2f, CAMERA_HEIGHT / 2f);
        mReadyHand.setVisible(false);

        // Dithering is enabled before each draw of the full-screen blood overlay. Standard alpha
        // blending lets updateHealth fade it to partial opacity.
        mBloodOverlay = new RegionSprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, TextureCache.getRegion("game/bg_blood.png"), vbo)
        {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera)
            {
                pGLState.enableDither();
                super.preDraw(pGLState, pCamera);
            }
        };
        mBloodOverlay.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mBloodOverlay.setVisible(false);
        mBloodOverlay.setAlpha(0f);
        attachChild(mBloodOverlay);

        TiledTextureRegion reg = TextureCache.createTiledRegion("go_guild", new ITextureRegion[]
        {
            TextureCache.getRegion("go1.png"), TextureCache.getRegion("go2.png")
        });

        mGoAnimation = new AnimatedSprite(0, 0, reg, vbo);
        mGoAnimation.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mGoAnimation.setVisible(false);
        mGoAnimation.setIgnoreUpdate(true);
        mGoAnimation.setPosition(CAMERA_WIDTH - mGoAnimation.getWidth() - 20 * SCALE_FACTOR, CAMERA_HALF_HEIGHT - mGoAnimation.getHeight() * 0.5f);
        // The go arrow alternates its two frames every 500 ms, but its updates are ignored, so it
        // stays frozen until showGoAnimation turns updates on.
        mGoAnimation.animate(500);
        attachChild(mGoAnimation);

        // Creates the blood splat pool with this HUD as parent. updateHealth spawns splats into it
        // and reset() recycles them all.
        BloodPool2.create(this, vbo);

        hudScene.attachChild(this);
        hudScene.attachChild(mReadyHand);

        // Example: a joystick at x 21 with scaled width 200 and a melee button at x 600 give 221 +
        // (600 - 221) / 2 = 410.5.
        actionGapX = mMoveJoystick.getX() + mMoveJoystick.getWidthScaled() + ((mAttackButton.getX() - (mMoveJoystick.getX() + mMoveJoystick.getWidthScaled())) / 2f);

        mComboDisplay = new ComboDisplay();
        attachChild(mComboDisplay);

        mKillMessage = new KillMessage();
        attachChild(mKillMessage);

        // The kill message and combo display sit under the weapon button at the right. They stay
        // hidden until a streak or combo event shows them.
        mKillMessage.setPosition(CAMERA_WIDTH - 210 * SCALE_FACTOR, mWeaponButton.getY() + 111 * SCALE_FACTOR);
        mComboDisplay.setPosition(CAMERA_WIDTH - 75 * SCALE_FACTOR, mWeaponButton.getY() + 159 * SCALE_FACTOR);

        mKillMessage.setVisible(false);
        mComboDisplay.setVisible(false);
    }

    /**
     * Marks exactly one slot as selected. An out-of-range index such as -1 or mBoostSlots.length
     * falls back to slot 0.
     */
    private void selectBoost(int index)
    {
        mSelectedBoostIndex = index;

        if (index < 0 || index >= mBoostSlots.length)
        {
            mSelectedBoostIndex = 0;
        }

        for (int i = 0; i < mBoostSlots.length; i++)
        {
            mBoostSlots[i].setSelected(false);
        }

        mBoostSlots[mSelectedBoostIndex].setSelected(true);
    }

    public void setBoostEnabled(boolean flag)
    {
        mBoostEnabled = flag;
    }

    /**
     * Disabling controls also resets the joystick's scale, arrow and state, so no pressed
     * direction stays on screen. The controller's move vector is not touched here.
     */
    public void setControlsEnabled(boolean flag)
    {
        mControlsEnabled = flag;

        if (!mControlsEnabled)
        {
            mMoveJoystick.setScale(1f);
            mMoveJoystick.hideArrow();
            mMoveJoystick.resetState();
        }
    }

    public void setFireEnabled(boolean flag)
    {
        mFireEnabled = flag;
    }

    public void setWeaponEnabled(boolean flag)
    {
        mWeaponButtonEnabled = flag;
    }

    public void setPauseEnabled(boolean flag)
    {
        mPauseButton.setEnabled(flag);
    }

    /**
     * Shows the mission box and sets the icon and starting text from the mission type. Types not
     * listed keep the current icon and text. getTimeLimit() gives seconds for timer types and the
     * target count or distance for the others.
     */
    public void setMissionInfo(Mission mission)
    {
        mMissionText.setVisible(true);
        mMissionBox.setVisible(true);
        mMissionIcon.setVisible(true);

        final int subType = mission.getSubType();

        switch (mission.getType())
        {
            case 0:
            case 3:
            {
                mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_timer.png"));
                // The cast applies before the multiplication, so a limit of 90.7 becomes 90 and
                // then 90000 ms.
                mMissionText.setText(TimeUtils.formatDuration((int) mission.getTimeLimit() * 1000));
                break;
            }
            case 1:
            case 2:
            case 100:
            case 104:
            {
                // Kill icons are chosen per sub-type. If no region exists for the sub-type, the
                // sub-type 0 icon is used.
                final ITextureRegion killRegion = TextureCache.getRegion("icon_mission_kill_" + subType + ".png");
                final ITextureRegion iconRegion;

                if (killRegion == null)
                {
                    iconRegion = TextureCache.getRegion("icon_mission_kill_0.png");
                }
                else
                {
                    iconRegion = killRegion;
                }

                mMissionIcon.setTextureRegion(iconRegion);

                // Types 100 and 104 show a plain running count. The other kill types show progress
                // against the target, such as "0/25".
                if (mission.getType() == 100 || mission.getType() == 104)
                {
                    mMissionText.setText("0");
                }
                else
                {
                    mMissionText.setText("0/" + (int) mission.getTimeLimit());
                }

                break;
            }
            case 999:
            {
                // Type 999 hides the mission box until hasUnlockedA() is true. After that it shows
                // a timer, like types 0 and 3.
                if (!GameData.getInstance().hasUnlockedA())
                {
                    mMissionText.setVisible(false);
                    mMissionBox.setVisible(false);
                    mMissionIcon.setVisible(false);
                }
                else
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_timer.png"));
                    mMissionText.setText(TimeUtils.formatDuration((int) mission.getTimeLimit() * 1000));
                }
                break;
            }
            case 4:
            case 5:
            case 12:
            case 105:
            {
                mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_racing.png"));
                // The distance shown is the limit divided by CharacterActor.scaledSize, followed
                // by "m".
                mMissionText.setText(mission.getTimeLimit() / CharacterActor.scaledSize + "m");
                break;
            }
            case 10:
            {
                mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_timer.png"));
                mMissionText.setText("0s");
                break;
            }
            case 6:
            case 101:
            {
                // Collect missions pick an icon by sub-type. Sub-type 1 and any sub-type not
                // listed keep the current icon. Sub-types 4 to 6 show a plain count, and the rest
                // show "0/target".
                if (subType == 2)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_2.png"));
                }
                else if (subType == 3)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_3.png"));
                }
                else if (subType == 0)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect.png"));
                }
                else if (subType == 4)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_4.png"));
                }
                else if (subType == 5)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_5.png"));
                }
                else if (subType == 6)
                {
                    mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_6.png"));
                }

                if (subType == 4 || subType == 5 || subType == 6)
                {
                    mMissionText.setText("0");
                }
                else
                {
                    mMissionText.setText("0/" + ((int) mission.getTimeLimit()));
                }

                break;
            }
            case 8:
            {
                // The TNT icon name includes the sub-type, so sub-type 2 loads
                // icon_mission_tnt2.png.
                mMissionIcon.setTextureRegion(TextureCache.getRegion(TextUtils.format("icon_mission_tnt%d.png", subType)));
                mMissionText.setText("0/" + (int) mission.getTimeLimit());
                break;
            }
            case 102:
            {
                mMissionIcon.setTextureRegion(TextureCache.getRegion("icon_mission_racing.png"));
                mMissionText.setText("0m");
                break;
            }
        }

        // Re-centres the text at 60% of the box width after its content changed, then centres the
        // icon vertically on the box and horizontally on its left edge.
        mMissionText.setX(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f);

        mMissionIcon.setPosition(mMissionBox.getX() - mMissionIcon.getWidth() * 0.5f,
                mMissionBox.getY() + mMissionBox.getHeight() * 0.5f - mMissionIcon.getHeight() * 0.5f);
    }

    /**
     * Refreshes the ammo display and may queue the ammo tutorial. Remaining ammo is divided by the
     * gun's raw fire rate: 10 ammo at a rate of 40 gives 0.25, which is below 0.33. The tutorial
     * also needs level below 4, handler mode other than 4, item 0 or 1 in the bag, slot flag 4 on,
     * no tutorial text showing and none already queued.
     */
    public void onAmmoChanged(Gun gun)
    {
        mWeaponButton.updateGunAmmo(gun);

        if (MissionManager.getInstance().getCurrentHandler() != null && !DebugFlags.isTutorialSkipped() && GameData.getInstance().getLevel() < 4 && gun.getAmmo() * 1f / gun.getRawFireRate() < 0.33f && GameData.getInstance().hasUnlockedA() && MissionManager.getInstance().getCurrentHandler().getMode() != 4 && (GameData.getInstance().getItemBag().findSlotOf(1) != -1 || GameData.getInstance().getItemBag().findSlotOf(0) != -1) && GameData.getInstance().getPlayerStats().isSlotEnabled(4) && !TutorialPointer.getInstance().isTextShown() && !mAmmoTutQueued)
        {
            // The handler is marked finishing, and onManagedUpdate shows the tutorial only once
            // the handler reports isCleared().
            MissionManager.getInstance().getCurrentHandler().setFinishing(true);

            mAmmoTutQueued = true;
        }
    }

    @Override
    public void onReset()
    {

    }

    /**
     * Boost slot callback. A null value, or an item whose damage type is above 0, clears the
     * controller's active boost item.
     */
    @Override
    public void onData(Object value)
    {
        if (value == null)
        {
            if (mController != null)
            {
                mController.applyBoostItem(null);
            }
        }
        else
        {
            if (value instanceof ItemData)
            {
                ItemData data = (ItemData) value;
                if (data.getDamageType() > 0)
                {
                    if (mController != null)
                    {
                        mController.applyBoostItem(null);
                    }
                }
            }
        }
    }

    public void setSelectedGunTut(boolean b)
    {
        this.mWeaponTutActive = b;
    }

    /**
     * Passes the level on to the weapon button's ammo display.
     */
    public void setWeaponLevel(int level)
    {
        mWeaponButton.updateAmmo(level);
    }

    @Override
    public void onScoreChanged(int value)
    {
        if (DebugFlags.isDebugOverlayEnabled())
        {
            mCoinsText.setText("coins: " + String.valueOf(value));
        }
    }

    /**
     * Shows the go arrow only once hasUnlockedA() is true and the mission handler is neither
     * cleared nor finishing.
     */
    public void showGoIfNeeded(boolean toggleMode)
    {
        if (GameData.getInstance().hasUnlockedA() && !MissionManager.getInstance().getCurrentHandler().isCleared() && !MissionManager.getInstance().getCurrentHandler().isFinishing())
        {
            showGoAnimation(toggleMode);
        }
    }

    /**
     * Picks the streak text: 2 is double, 3 triple, 4 ultra, and any other value, including 5 and
     * up, is rampage. Modifiers are cleared first, so each new streak restarts the 2s hide timer.
     */
    @Override
    public void onTurnChanged(int streak)
    {
        mKillMessage.clearEntityModifiers();
        mKillMessage.setVisible(true);

        String killMessage = streak == 2 ? RES.ingame_msg_double_kill
                : streak == 3 ? RES.ingame_msg_triple_kill
                        : streak == 4 ? RES.ingame_msg_ultra_kill
                                : RES.ingame_msg_rampage;
        mKillMessage.showMessage(killMessage);

        mKillMessage.registerEntityModifier(new DelayModifier(2f, new IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                mKillMessage.setVisible(false);
            }
        }));
    }

    /**
     * true puts the arrow at the right edge, unmirrored. false puts it at the left edge, mirrored.
     * It stays fully visible for 4s, fades out over 0.5s, then hides and stops updating. Clearing
     * modifiers first restarts the timing if it is already showing.
     */
    public void showGoAnimation(boolean toggle)
    {
        if (toggle)
        {
            mGoAnimation.setX(CAMERA_WIDTH - mGoAnimation.getWidth() - 20 * SCALE_FACTOR);
            mGoAnimation.setFlippedHorizontal(false);
        }
        else
        {
            mGoAnimation.setX(20 * SCALE_FACTOR);
            mGoAnimation.setFlippedHorizontal(true);
        }

        mGoAnimation.setVisible(true);
        mGoAnimation.setIgnoreUpdate(false);
        mGoAnimation.setAlpha(1f);
        mGoAnimation.clearEntityModifiers();
        mGoAnimation.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(4),
                new AlphaModifier(0.5f, 1f, 0f, new IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        mGoAnimation.setVisible(false);
                        mGoAnimation.setIgnoreUpdate(true);
                    }
                })));
    }

    /**
     * Lifts tutorial restrictions after a continue. It shows the mission info, makes every slot
     * opaque, enables boosts and spawning, and releases the fixed camera with -1. When
     * hasUnlockedA() is true, onManagedUpdate fades slots past visibleBoostCount again on the next
     * frame.
     */
    public void restoreAfterContinue()
    {
        mMissionText.setVisible(true);
        mMissionBox.setVisible(true);
        mMissionIcon.setVisible(true);

        for (int itemSlotIndex = 0; itemSlotIndex < mBoostSlots.length; itemSlotIndex++)
        {
            mBoostSlots[itemSlotIndex].setAlpha(1f);
        }

        setBoostEnabled(true);
        MissionManager.getInstance().getCurrentHandler().enableSpawn();
        MissionManager.getInstance().getCurrentHandler().setFixedCamera(-1);
    }

    public void setWeaponProgress(float value)
    {
        // The progress value goes through RewardCalc.hoursToUnits before it is shown as the weapon
        // button's ammo text.
        mWeaponButton.setAmmoText(RewardCalc.hoursToUnits(value));
    }

    /**
     * Keeps a boost slot in step with an item. A null item looks for the first visible slot with
     * id 10: if found, it refreshes that slot while its item still has a count, and otherwise
     * hides it.
     */
    public void updateBoostSlot(ItemData item, boolean shownOnly)
    {
        if (item == null)
        {
            int replaceIndex = -1;

            for (int i = 0; i < mBoostSlots.length; i++)
            {
                if (mBoostSlots[i].isVisible() && mBoostSlots[i].getID() == 10)
                {
                    replaceIndex = i;
                    break;
                }
            }

            if (replaceIndex == -1)
            {
                return;
            }

            if (mBoostSlots[replaceIndex].getItem() != null && ((ItemData) mBoostSlots[replaceIndex].getItem()).getValue() > 0)
            {
                mBoostSlots[replaceIndex].setItemByObject(mBoostSlots[replaceIndex].getItem());
            }
            else
            {
                mBoostSlots[replaceIndex].setVisible(false);
            }

            return;
        }

        int foundIndex = -1;
        int replaceIndex = -1;

        // One pass finds the visible slot that already holds this item id and, as a fallback, the
        // first hidden slot.
        for (int i = 0; i < mBoostSlots.length; i++)
        {
            final boolean visible = mBoostSlots[i].isVisible();

            if (visible)
            {
                if (mBoostSlots[i].getID() == item.getItemId())
                {
                    foundIndex = i;
                    break;
                }
            }
            else
            {
                if (replaceIndex == -1)
                {
                    replaceIndex = i;
                }
            }
        }

        if (foundIndex != -1)
        {
            if (!shownOnly)
            {
                mBoostSlots[foundIndex].setCount(item.getValue());
            }

            // Items with a positive damage scale run a cooldown. When shownOnly is true, item 2
            // runs for twice GameData.getBoostAmount(), items 4, 5 and 10 run for once that
            // amount, and other items run for their damage scale. Otherwise the item's range scale
            // is used.
            if (item.getDamageScale() > 0)
            {
                if (shownOnly)
                {
                    if (item.getItemId() == 2)
                    {
                        mBoostSlots[foundIndex].startCooldown(GameData.getBoostAmount() * 2);
                    }
                    else if (item.getItemId() == 5 || item.getItemId() == 4 || item.getItemId() == 10)
                    {
                        mBoostSlots[foundIndex].startCooldown(GameData.getBoostAmount());
                    }
                    else
                    {
                        mBoostSlots[foundIndex].startCooldown(item.getDamageScale());
                    }
                }
                else
                {
                    mBoostSlots[foundIndex].startCooldown(item.getRangeScale());
                }
            }
            else
            {
                // Items without a cooldown stay visible only while they still have a count and the
                // call is not shownOnly.
                if (!shownOnly && item.getValue() > 0)
                {
                    mBoostSlots[foundIndex].setVisible(true);
                }
                else
                {
                    mBoostSlots[foundIndex].setVisible(false);
                }
            }

            return;
        }

        // With no hidden slot left, the last slot is overwritten and an error is logged.
        if (replaceIndex == -1)
        {
            replaceIndex = mBoostSlots.length - 1;
            Logger.error("HUD::UseItem ------OUT OF BOOST SLOT!!----");
        }

        // A new slot is filled only for items with a positive damage scale. A shownOnly item gets
        // count 0 and no item object, so only its icon and cooldown are displayed. Items without a
        // damage scale are not placed at all.
        if (item.getDamageScale() > 0)
        {
            if (!shownOnly)
            {
                mBoostSlots[replaceIndex].setCount(item.getValue());
            }
            else
            {
                mBoostSlots[replaceIndex].setCount(0);
                mBoostSlots[replaceIndex].setItemOnly(null);
            }

            mBoostSlots[replaceIndex].setBoostId(item.getItemId());
            mBoostSlots[replaceIndex].setIcon(TextureCache.getRegion("i_b_" + item.getItemId() + ".png"));
            if (shownOnly)
            {
                if (item.getItemId() == 2)
                {
                    mBoostSlots[replaceIndex].startCooldown(GameData.getBoostAmount() * 2);
                }
                else if (item.getItemId() == 5 || item.getItemId() == 4 || item.getItemId() == 10)
                {
                    mBoostSlots[replaceIndex].startCooldown(GameData.getBoostAmount());
                }
                else
                {
                    mBoostSlots[replaceIndex].startCooldown(item.getDamageScale());
                }
            }
            else
            {
                mBoostSlots[replaceIndex].startCooldown(item.getDamageScale());
            }
        }
    }

    /**
     * Does nothing when the debug overlay is off, since the texts were never created.
     */
    public void setDebugTextVisible(boolean visibleCond)
    {
        if (DebugFlags.isDebugOverlayEnabled())
        {
            mCoinsText.setVisible(visibleCond);
            mTimeText.setVisible(visibleCond);
            mKillsText.setVisible(visibleCond);
        }
    }

    /**
     * Debug overlay: the time arrives in seconds, is shown as a formatted duration and is
     * truncated to fit.
     */
    @Override
    public void onScale(float time)
    {
        if (DebugFlags.isDebugOverlayEnabled())
        {
            TextUtils.setTextTruncated(mTimeText, "time: " + TimeUtils.formatDuration((long) (time * 1000)));
        }
    }

    @Override
    public void onToggle(boolean toggleMode)
    {
        showGoIfNeeded(toggleMode);
    }

    @Override
    public void onGoldChanged(int wave)
    {

    }

    @Override
    public void onXpChanged(int value)
    {

    }

    @Override
    public void onRoundChanged(int totalZombies)
    {
        if (DebugFlags.isDebugOverlayEnabled())
        {
            mKillsText.setText("kills: " + String.valueOf(totalZombies));
        }
    }

    public boolean isControlsEnabled()
    {
        return mControlsEnabled;
    }

    /**
     * Replaces the mission text and re-centres it at 60% of the box width, as setMissionInfo does.
     */
    @Override
    public void onName(String missionName)
    {
        mMissionText.setText(missionName);
        mMissionText.setX(mMissionBox.getWidth() * 0.6f - mMissionText.getWidth() * 0.5f);
    }

    @Override
    public void onMove(float distance, float delta)
    {

    }

    /**
     * Restarts the flash at full opacity even if one is already running, then fades it to clear
     * over 0.75s with quadratic ease-in before hiding it.
     */
    public void flashScreen()
    {
        mFlashRect.setVisible(true);
        mFlashRect.setIgnoreUpdate(false);
        mFlashRect.setAlpha(1.0f);

        mFlashRect.clearEntityModifiers();
        mFlashRect.registerEntityModifier(new AlphaModifier(0.75f,
                1f, 0f, new IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        mFlashRect.setVisible(false);
                        mFlashRect.setIgnoreUpdate(true);
                    }
                }, EaseQuadIn.getInstance()));
    }

    public AmmoCounter getWeaponButton()
    {
        return mWeaponButton;
    }

    /**
     * Updates the health text and bar, may queue the medkit tutorial, and runs the hurt effect.
     * For example, 30 of 100 health gives percent 0.3, which is under half and so can queue the
     * tutorial.
     */
    public void updateHealth(int health, int maxHealth, boolean canDoDmg, boolean showHurtEffect, boolean buffed)
    {
        mHealthText.setText(TimeUtils.formatWithCommas(health));
        float percent = health * 1f / maxHealth;
        mHealthBar.setProgress(percent, true);

        mHealthText.setX((mHealthBar.getWidth() - mHealthText.getWidth()) * 0.5f);

        // The medkit tutorial is queued when the tutorial counter is at least 7, the level is
        // below 4, health is under half, the mission is not bike racing and the handler mode is
        // not 4. It also needs item 3 in the bag, slot flag 5 on, no tutorial text showing and
        // none already queued.
        if (GameData.getInstance().getPlayerStats().getCounter().getValue() >= 7 && !DebugFlags.isTutorialSkipped() && GameData.getInstance().getLevel() < 4 && percent < 0.5f && !Mission.isBikeRacing(MissionWorld.getInstance().getCurrentMission().getType()) && GameData.getInstance().hasUnlockedA() && MissionManager.getInstance().getCurrentHandler().getMode() != 4 && GameData.getInstance().getItemBag().findSlotOf(3) != -1 && GameData.getInstance().getPlayerStats().isSlotEnabled(5) && !TutorialPointer.getInstance().isTextShown() && !mMedkitTutQueued)
        {
            MissionManager.getInstance().getCurrentHandler().setFinishing(true);

            mMedkitTutQueued = true;
        }

        // The hurt effect runs only when damage can apply and the caller asks for it.
        if (canDoDmg)
        {
            if (!showHurtEffect)
                return;

            // The overlay ends at alpha 0.5 below 10% health and 0.25 below 20%, and fades out
            // fully otherwise. The fade is shorter when it ends higher: at 15% it goes from 1 to
            // 0.25 over 0.75 × 0.75 = 0.5625s and then stays visible.
            float alpha = percent < 0.1f ? 0.5f : (percent < 0.2f ? 0.25f : 0f);
            // Checked before the texture changes, so it is true only when the overlay was already
            // green and the player is still buffed. In that case no splats are spawned.
            boolean isGreen = mBloodOverlay.getTextureRegion() == TextureCache.getRegion("game/bg_blood_green.png") && buffed;

            if (percent > 0)
            {
                if (buffed)
                {
                    mBloodOverlay.setTextureRegion(TextureCache.getRegion("game/bg_blood_green.png"));
                }
                else
                {
                    mBloodOverlay.setTextureRegion(TextureCache.getRegion("game/bg_blood.png"));
                }

                mBloodOverlay.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
                mBloodOverlay.setVisible(true);
                mBloodOverlay.setAlpha(1f);
                mBloodOverlay.clearEntityModifiers();

                // A buffed hit leaves the green overlay at full alpha, with no fade registered.
                if (!buffed)
                {
                    mBloodOverlay.registerEntityModifier(new AlphaModifier(0.75f * (1.0f - alpha),
                            1f, alpha, new IEntityModifierListener()
                            {
                                final float fadeTarget = alpha;

                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                                {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                                {
                                    if (fadeTarget == 0)
                                    {
                                        mBloodOverlay.setVisible(false);
                                    }
                                }
                            }, EaseQuadIn.getInstance()));
                }

                // Splat size grows as health drops: 3 below 25%, 2 below 50%, 1 otherwise. libGDX
                // MathUtils.random(int, int) includes both ends, so between 0 and that many splats
                // appear.
                int bloodSize = percent < 0.25f ? 3 : (percent < 0.5f) ? 2 : 1;
                int bloodCount = MathUtils.random(0, bloodSize);

                if (isGreen)
                {
                    bloodCount = 0;
                }

                for (int i = 0; i < bloodCount; i++)
                {
                    float x, y;

                    // Each splat lands in a border band. Either it goes at the top or bottom, 30
                    // to 100 scaled pixels from that edge and at least 100 from the sides, or at
                    // the left or right, 30 to 100 from that edge at any height 30 or more from
                    // top and bottom.
                    if (MathUtils.randomBoolean())
                    {
                        x = MathUtils.random(100 * SCALE_FACTOR, CAMERA_WIDTH - 100 * SCALE_FACTOR);

                        if (MathUtils.randomBoolean())
                        {
                            y = MathUtils.random(30 * SCALE_FACTOR, 100 * SCALE_FACTOR);
                        }
                        else
                        {
                            y = MathUtils.random(CAMERA_HEIGHT - 100 * SCALE_FACTOR, CAMERA_HEIGHT - 30 * SCALE_FACTOR);
                        }
                    }
                    else
                    {
                        y = MathUtils.random(30 * SCALE_FACTOR, CAMERA_HEIGHT - 30 * SCALE_FACTOR);

                        if (MathUtils.randomBoolean())
                        {
                            x = MathUtils.random(30 * SCALE_FACTOR, 100 * SCALE_FACTOR);
                        }
                        else
                        {
                            x = MathUtils.random(CAMERA_WIDTH - 100 * SCALE_FACTOR, CAMERA_WIDTH - 30 * SCALE_FACTOR);
                        }
                    }

                    BloodPool2.getInstance().spawnBlood(x, y, bloodSize, buffed);
                }
            }
            else
            {
                // At zero health, the overlay and a burst of 3 to 5 size-5 splats appear only if
                // the overlay is not already fully opaque, so repeated fatal updates do not pile
                // up.
                if (mBloodOverlay.getAlpha() != 1f)
                {
                    if (buffed)
                    {
                        mBloodOverlay.setTextureRegion(TextureCache.getRegion("game/bg_blood_green.png"));
                    }
                    else
                    {
                        mBloodOverlay.setTextureRegion(TextureCache.getRegion("game/bg_blood.png"));
                    }

                    mBloodOverlay.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
                    mBloodOverlay.setVisible(true);
                    mBloodOverlay.setAlpha(1f);
                    mBloodOverlay.clearEntityModifiers();

                    int bloodCount2 = MathUtils.random(3, 5);

                    if (isGreen)
                    {
                        bloodCount2 = 0;
                    }

                    for (int i = 0; i < bloodCount2; i++)
                    {
                        float x, y;

                        if (MathUtils.randomBoolean())
                        {
                            x = MathUtils.random(100 * SCALE_FACTOR, CAMERA_WIDTH - 100 * SCALE_FACTOR);

                            if (MathUtils.randomBoolean())
                            {
                                y = MathUtils.random(30 * SCALE_FACTOR, 100 * SCALE_FACTOR);
                            }
                            else
                            {
                                y = MathUtils.random(CAMERA_HEIGHT - 100 * SCALE_FACTOR, CAMERA_HEIGHT - 30 * SCALE_FACTOR);
                            }
                        }
                        else
                        {
                            y = MathUtils.random(30 * SCALE_FACTOR, CAMERA_HEIGHT - 30 * SCALE_FACTOR);

                            if (MathUtils.randomBoolean())
                            {
                                x = MathUtils.random(30 * SCALE_FACTOR, 100 * SCALE_FACTOR);
                            }
                            else
                            {
                                x = MathUtils.random(CAMERA_WIDTH - 100 * SCALE_FACTOR, CAMERA_WIDTH - 30 * SCALE_FACTOR);
                            }
                        }

                        BloodPool2.getInstance().spawnBlood(x, y, 5, buffed);
                    }
                }
            }
        }
        else
        {
            // When damage cannot apply and the player is alive, the overlay is removed at once.
            if (percent > 0)
            {
                mBloodOverlay.setVisible(false);
                mBloodOverlay.clearEntityModifiers();
            }
        }
    }

    public Text getMissionText()
    {
        return mMissionText;
    }

    public boolean isPauseEnabled()
    {
        return mPauseButton.isEnabled();
    }

    /**
     * Runs every frame. It turns a queued ammo or medkit tutorial into a live one once the handler
     * is cleared, then packs visible boost slots to the front and applies the visible-count fade.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        if (mAmmoTutQueued && MissionManager.getInstance().getCurrentHandler().isCleared())
        {
            mAmmoTutQueued = false;
            mReadyForAmmoTut = true;
            // Stops firing and resets the fire button, because controls are about to be disabled
            // while a finger may still be holding fire.
            mController.stopFiring();
            mFireButton.setCurrentTileIndex(0);
            mFireButton.setScale(1f);

            // Every slot is made opaque so the tutorial target can be seen. When hasUnlockedA() is
            // true, the loop at the end of this method applies visibleBoostCount again in the same
            // frame.
            for (int i = 0; i < mBoostSlots.length; i++)
            {
                mBoostSlots[i].setAlpha(1f);
            }

            BoostHUD holder = null;
            int holderIndex = 0;
            // Looks for a visible slot holding item 0 or 1, scanning up to the second-to-last
            // slot. holder is null when nothing matches.
            for (; holderIndex < mBoostSlots.length - 1; holderIndex++)
            {
                holder = mBoostSlots[holderIndex];
                if (holder.isVisible() && (holder.getID() == 1 || holder.getID() == 0))
                {
                    break;
                }
                holder = null;
            }

            if (holder != null)
            {
                final BoostHUD focus = holder;
                selectBoost(holderIndex);

                // The arrow is centred horizontally on the slot and placed just below it.
                final float midBx = focus.getX() + focus.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2;
                final float arrowY = focus.getY() + focus.getHeight();

                // The pointer first marks the ammo text on the weapon button. After 2.5s it moves
                // to the item slot, and boosts are re-enabled only when that second text closes.
                TutorialPointer.getInstance().showControl(false, -45,
                        mWeaponButton.getAmmoText().getX() - mWeaponButton.getAmmoText().getWidth() * 2 - 18 * SCALE_FACTOR, mWeaponButton.getAmmoText().getY() + 18 * SCALE_FACTOR, mWeaponButton);
                TutorialPointer.getInstance().showTextOffset(true, 0, RES.tutorial_text_part2[2], Hud.this, 2.5f, new Callback2()
                {

                    @Override
                    public void onFinished()
                    {
                        TutorialPointer.getInstance().showArrowAtFlipped(
                                false, -90, false, midBx, arrowY, Hud.this, TutorialPointer.ControlHint.BTN_X);
                        TutorialPointer.getInstance().showArrowAtPoint(focus.getX() + focus.getWidth() / 2, focus.getY() + focus.getHeight() / 2);
                        TutorialPointer.getInstance().showTextInternal(true, 0,
                                TutorialPointer.Side.RIGHT, RES.tutorial_text_part2[3],
                                Hud.this, 0f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        mBoostEnabled = true;
                                    }

                                }, RES.gamepad_tut_use_item_ammo);
                    }

                });

                // Movement stops and the joystick, weapon and boost inputs are off until the
                // tutorial text closes and the item is used. The ammo branch of the boost handler
                // turns controls and the weapon button back on.
                mController.setMoveVector(0, 0);
                mMoveJoystick.pointToCenter();
                mControlsEnabled = false;
                mWeaponButtonEnabled = false;
                mBoostEnabled = false;
            }
            else
            {
                // No matching slot was found, so the flag is cleared and the tutorial is not
                // queued again.
                if (GameData.getInstance().hasUnlockedA())
                {
                    GameData.getInstance().getPlayerStats().setSlotEnabled(4, false);
                }
            }
        }

        // Medkit counterpart of the block above, looking for item 3 and clearing slot flag 5 when
        // none is found.
        if (mMedkitTutQueued && MissionManager.getInstance().getCurrentHandler().isCleared())
        {
            mMedkitTutQueued = false;
            mReadyForMedkitTut = true;
            mController.stopFiring();
            mFireButton.setCurrentTileIndex(0);
            mFireButton.setScale(1f);

            for (int i = 0; i < mBoostSlots.length; i++)
            {
                mBoostSlots[i].setAlpha(1f);
            }

            BoostHUD holder = null;
            int holderIndex = 0;

            for (; holderIndex < mBoostSlots.length - 1; holderIndex++)
            {
                holder = mBoostSlots[holderIndex];
                if (holder.isVisible() && holder.getID() == 3)
                {
                    break;
                }
                holder = null;
            }

            if (holder != null)
            {
                final BoostHUD focus = holder;

                selectBoost(holderIndex);

                TutorialPointer.getInstance().showArrowAtFlipped(false, -90,
                        false, focus.getX() + focus.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                        focus.getY() + focus.getHeight(), Hud.this, TutorialPointer.ControlHint.BTN_X);
                TutorialPointer.getInstance().showArrowAtPoint(focus.getX() + focus.getWidth() / 2, focus.getY() + focus.getHeight() * 0.5f);
                TutorialPointer.getInstance().showTextInternal(true, 0, TutorialPointer.Side.RIGHT, RES.tutorial_text_part2[4],
                        Hud.this, 0f, new Callback2()
                        {
                            @Override
                            public void onFinished()
                            {
                                mBoostEnabled = true;
                            }

                        }, RES.gamepad_tut_use_item_medkit);

                mController.setMoveVector(0, 0);
                mMoveJoystick.pointToCenter();
                mControlsEnabled = false;
                mWeaponButtonEnabled = false;
                mBoostEnabled = false;
            }
            else
            {
                if (GameData.getInstance().hasUnlockedA())
                {
                    GameData.getInstance().getPlayerStats().setSlotEnabled(5, false);
                }
            }
        }

        // Example of the packing: slots [A hidden, B visible, C hidden, D visible] give order [1,
        // 3, -1, -1]. Swapping 0 with 1 gives [B, A, C, D], then swapping 1 with 3 gives [B, D, C,
        // A]. Each swap also trades screen positions, so B and D take the first two places.
        int visibleCount = 0;
        for (int i = 0; i < mVisibleSlotOrder.length; i++)
        {
            mVisibleSlotOrder[i] = -1;

            if (mBoostSlots[i].isVisible())
            {
                mVisibleSlotOrder[visibleCount] = i;
                visibleCount++;
            }
        }

        // Move visible slots to the front, swapping their screen positions.
        for (int i = 0; i < visibleCount; i++)
        {
            int index = mVisibleSlotOrder[i];

            if (index != i)
            {
                float x1 = mBoostSlots[index].getX();
                float y1 = mBoostSlots[index].getY();

                float x2 = mBoostSlots[i].getX();
                float y2 = mBoostSlots[i].getY();

                BoostHUD temp = mBoostSlots[index];
                mBoostSlots[index] = mBoostSlots[i];
                mBoostSlots[i] = temp;

                mBoostSlots[index].setPosition(x1, y1);
                mBoostSlots[i].setPosition(x2, y2);
            }
        }

        // Once hasUnlockedA() is true, only the first visibleBoostCount entries are opaque, and
        // after the packing above those are the visible ones.
        if (GameData.getInstance().hasUnlockedA())
        {
            for (int i = 0; i < mBoostSlots.length; i++)
            {
                mBoostSlots[i].setAlpha(i < visibleBoostCount ? 1f : 0f);
            }
        }
    }

    /**
     * Shows the debug texts, then plays a sound chosen by the flag. Flag 0 also hides the blood
     * overlay. Other flag values only show the debug texts.
     */
    public void onGameEvent(int flag)
    {
        setDebugTextVisible(true);

        switch (flag)
        {
            case 0:
            {
                mBloodOverlay.setVisible(false);

                SoundManager.playSound(13);
                break;
            }
            case 1:
            {
                SoundManager.playSound(46);
                break;
            }
            case 2:
            {
                SoundManager.playSound(46);
                break;
            }
        }
    }

    /**
     * Moves the gamepad selection in the given direction to the next slot that is both visible and
     * ready. Each wrap past either end counts as an attempt, and the search stops after two. If no
     * slot qualifies, the index rests on a wrapped position and selectBoost is not called.
     */
    public void cycleBoost(int direction)
    {
        if (mControlsEnabled && mBoostEnabled)
        {
            int attemps = 0;

            while (attemps < 2)
            {
                mSelectedBoostIndex += direction;

                if (mSelectedBoostIndex < 0)
                {
                    mSelectedBoostIndex = mBoostSlots.length - 1;
                    attemps++;
                }

                if (mSelectedBoostIndex >= mBoostSlots.length)
                {
                    mSelectedBoostIndex = 0;
                    attemps++;
                }

                if (mBoostSlots[mSelectedBoostIndex].isVisible() && mBoostSlots[mSelectedBoostIndex].isReady())
                {
                    selectBoost(mSelectedBoostIndex);
                    return;
                }
            }
        }
    }

    /**
     * Maps gamepad buttons to HUD controls and replays them as touches at each control's scene
     * centre, so the touch handlers' tutorial and cooldown rules apply unchanged. It passes 0 for
     * a press and 1 for a release. L1 and R1 cycle the boost selection on press, and both press
     * and release are reported as handled.
     */
    public boolean onGamepadKey(int keyCode, boolean isDown)
    {
        Sprite target = null;
        boolean boostAction = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                target = mAttackButton;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                target = mFireButton;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                target = mBoostSlots[mSelectedBoostIndex];
                boostAction = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                target = mWeaponButton;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                if (isDown)
                {
                    cycleBoost(-1);
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (isDown)
                {
                    cycleBoost(1);
                }
                return true;
        }

        if (target != null)
        {
            // Converts the control's origin to scene coordinates, and the simulated touch lands at
            // its middle.
            float[] local = target.convertLocalToSceneCoordinates(new float[]
            {
                0, 0
            });
            float cx = local[0] + target.getWidth() * 0.5f;
            float cy = local[1] + target.getHeight() * 0.5f;

            ControllerMapManager.simulateTouch(cx, cy, true, isDown ? 0 : 1);

            // After X, if the selected slot's item is missing or used up, the selection moves on
            // to the next usable slot.
            if (boostAction)
            {
                ItemData data = (ItemData) mBoostSlots[mSelectedBoostIndex].getItem();
                if (data == null || data.getValue() <= 0)
                {
                    cycleBoost(1);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Restores per-round defaults: first boost selected, pointer freed, pause and all input
     * switches on, and effects cleared. The HUD is enlarged 2.5 times around the screen centre,
     * the size resume() later scales down from.
     */
    @Override
    public void reset()
    {
        {
            selectBoost(0);
            mActivePointerId = -1;

            mPauseButton.setEnabled(true);

            mHealthBar.resetBar();

            mWeaponButtonEnabled = true;
            mControlsEnabled = true;
            mBoostEnabled = true;

            mFlashRect.setVisible(false);
            mFlashRect.setIgnoreUpdate(true);

            setScaleCenter(CAMERA_WIDTH * 0.5f, CAMERA_HEIGHT * 0.5f);
            setScale(2.5f);

            // Shows the inventory's current gun and its ammo, if there is one.
            Gun gun = GameData.getInstance().getInventory().getCurrentGun();

            if (gun != null)
            {
                mWeaponButton.setGun(gun);
                mWeaponButton.updateGunAmmo(gun);
            }

            clearEntityModifiers();

            if (DebugFlags.isDebugOverlayEnabled())
            {
                mCoinsText.setText("coins: 0");
                mTimeText.setText("time: 0");
                mKillsText.setText("kill: 0");
            }

            mBloodOverlay.clearEntityModifiers();
            mBloodOverlay.setVisible(false);
            mBloodOverlay.setAlpha(0f);

            BloodPool2.getInstance().recycleAll();

            mMoveJoystick.resetState();
            mReadyHand.setVisible(false);
        }
    }

    /**
     * Feeds analog-stick aim into the joystick. While aiming, the angle picks a point on the
     * joystick's edge ellipse: with centre (100, 380), width 200 and height 200, angle 0 gives
     * (200, 380). That point is stored and sent as a simulated press.
     */
    public void setAnalogAim(boolean isAiming, float angleRad)
    {
        if (!mControlsEnabled)
        {
            return;
        }

        // On release, the joystick is released directly through pointAt with the last stored point
        // scaled by 1000, and shrinks back to normal size.
        if (!isAiming)
        {
            float x = mLastAnalogX * 1000;
            float y = mLastAnalogY * 1000;

            mJoystickReleased = true;
            mMoveJoystick.pointAt(x, y, true, true);
            mMoveJoystick.setScale(1f);
        }
        else
        {
            float[] local = mMoveJoystick.convertLocalToSceneCoordinates(new float[]
            {
                0, 0
            });
            float cx = local[0] + mMoveJoystick.getWidth() * 0.5f;
            float cy = local[1] + mMoveJoystick.getHeight() * 0.5f;

            float nx, ny;
            double sin, cosine;

            if (isAiming)
            {
                sin = Math.sin(angleRad);
                cosine = Math.cos(angleRad);

                nx = (float) (cx + mMoveJoystick.getWidth() * 0.5f * cosine);
                ny = (float) (cy + mMoveJoystick.getHeight() * 0.5f * sin);

                mLastAnalogX = nx;
                mLastAnalogY = ny;
            }
            else
            {
                mJoystickReleased = false;
                nx = cx + 1000;
                ny = cy + 1000;
            }

            ControllerMapManager.simulateTouch(nx, ny, true, isAiming ? 0 : 1);
        }
    }

    public void clearPending()
    {
    }

    /**
     * Clears only pointer ownership, the pause lock, joystick state and the ready hand. Unlike
     * reset(), it leaves the scale, input switches and effects alone.
     */
    public void resetInput()
    {
        {
            mActivePointerId = -1;

            mPauseButton.setEnabled(true);

            mMoveJoystick.resetState();
            mReadyHand.setVisible(false);
        }
    }

    /**
     * Passes the count to the combo display, which shows count - 1 once the count is above 2.
     */
    @Override
    public void onStageChanged(int count, boolean show)
    {
        mComboDisplay.updateCount(count);
    }

    /**
     * Stops all sounds and saves quest stats before attaching scene 10 as a child scene of scene
     * 14.
     */
    public void returnToMenu()
    {
        SoundManager.stopAllSounds();
        QuestTracker.saveStats();
        SceneManager.getScene(14).attachChildScene(SceneManager.getScene(10), false, true, null);
    }

    /**
     * When fromBag is true, fills slots in bag order, skipping empty entries and unequipping items
     * with a value of 0 or less. Every remaining slot is cleared with id -1. For example, a bag of
     * [ammo ×2, null, medkit ×0] puts ammo in slot 0, unequips the medkit and clears the rest.
     */
    public void loadBoostSlots(boolean fromBag)
    {
        int slotIndex;

        if (fromBag)
        {
            ItemData[] items = GameData.getInstance().getItemBag().getSlots();
            slotIndex = 0;

            for (int i = 0; i < items.length; i++)
            {
                ItemData item = items[i];

                if (item != null)
                {
                    if (item.getValue() <= 0)
                    {
                        GameData.getInstance().getItemBag().unequipSlot(i);
                    }
                    else
                    {
                        mBoostSlots[slotIndex].setItemByObject(items[i]);
                        mBoostSlots[slotIndex].setBoostId(items[i].getItemId());
                        slotIndex++;
                    }
                }
            }
        }
        else
        {
            slotIndex = 0;
        }

        for (; slotIndex < mBoostSlots.length; slotIndex++)
        {
            mBoostSlots[slotIndex].setItemByObject(null);
            mBoostSlots[slotIndex].setBoostId(-1);
        }

        // Below tutorial counter 4, all slots are made transparent and boosts are disabled. The
        // slot taps in the counter-4 callback and restoreAfterContinue can make them usable again.
        if (GameData.getInstance().getPlayerStats().getCounter().getValue() < 4)
        {
            for (int i = 0; i < mBoostSlots.length; i++)
            {
                mBoostSlots[i].setAlpha(0f);
            }

            setBoostEnabled(false);
        }
    }

    /**
     * Without this call none of the HUD controls receive touches. Boost slots are registered in
     * their current array order.
     */
    public void registerTouchAreas(Scene scene)
    {
        scene.registerTouchArea(mMoveTouchArea);
        scene.registerTouchArea(mAttackButton);
        scene.registerTouchArea(mFireButton);
        scene.registerTouchArea(mWeaponButton);
        scene.registerTouchArea(mPauseButton);

        for (int i = 0; i < mBoostSlots.length; i++)
        {
            scene.registerTouchArea(mBoostSlots[i]);
        }
    }

    /**
     * Starts a round. The player walks to a start point, the ready hand plays, the HUD scales in,
     * and then the tutorial step the saved state calls for runs. Controls stay off until the
     * scale-in finishes.
     */
    public void resume()
    {
        setDebugTextVisible(false);
        mPauseButton.setEnabled(true);

        // Before hasUnlockedA() is true and below tutorial counter 7, pause, spawning, boosts and
        // mission info are suppressed, and slot flag 3 is set.
        if (!GameData.getInstance().hasUnlockedA() && GameData.getInstance().getPlayerStats().getCounter().getValue() < 7)
        {
            mPauseButton.setEnabled(false);
            MissionManager.getInstance().getCurrentHandler().disableSpawn();

            for (int i = 0; i < mBoostSlots.length; i++)
            {
                mBoostSlots[i].setAlpha(0f);
            }

            setBoostEnabled(false);
            mMissionText.setVisible(false);
            mMissionBox.setVisible(false);
            mMissionIcon.setVisible(false);
            GameData.getInstance().getPlayerStats().setSlotEnabled(3, true);
        }

        mGoAnimation.clearEntityModifiers();
        mGoAnimation.setVisible(false);
        mGoAnimation.setIgnoreUpdate(true);
        mAttackButton.setScale(1f);
        mFireButton.setScale(1f);
        mMoveJoystick.setScale(1f);
        mMoveJoystick.hideArrow();
        // The 2.5 scale matches the ScaleModifier start value below, so the scale-in starts
        // without a jump.
        setScaleCenter(CAMERA_WIDTH * 0.5f, CAMERA_HEIGHT * 0.5f);
        setScale(2.5f);
        mReadyHand.setVisible(false);
        mReadyHand.setAlpha(0f);
        // Controls stay off during the walk and the scale-in. The ScaleModifier listener turns
        // them back on.
        mControlsEnabled = false;
        mWeaponButtonEnabled = true;

        final GunnerActor player = BackupPool.getInstance().getPlayer();

        // When MultiplayerConstants.sendTarget is non-zero, the local player is marked as
        // network-synced.
        if (MultiplayerConstants.sendTarget != 0)
        {
            player.setNetworkSynced(true);
        }

        mController.getCurrentGun();

        final int missionType = MissionManager.getInstance().getCurrentHandler().getStage().getType();
        float targetX;
        float delay;

        // The start x depends on the stage type. Type 3 stops 150 scaled pixels short of the
        // defense zone width, with a 2s delay. Bike racing stops at 120. Everything else stops at
        // 250, or 305 on long devices, with a 1s delay.
        if (missionType == 3)
        {
            targetX = MissionDefense.defenseZoneWidth - 150 * SCALE_FACTOR;
            delay = 2f;
        }
        else if (Mission.isBikeRacing(missionType))
        {
            targetX = 120 * SCALE_FACTOR;
            delay = 1f;
        }
        else
        {
            float offset = LONG_DEVICE ? 305f : 250f;
            targetX = SCALE_FACTOR * offset;
            delay = 1f;
        }

        final boolean racing = Mission.isBikeRacing(missionType);

        // When the player reaches the target it stands up. In bike racing, firing starts at that
        // moment.
        player.setTargetInfo(targetX, player.getY(), true, new Callback2()
        {
            @Override
            public void onFinished()
            {
                mController.onStandUp();

                if (racing)
                {
                    mController.startFiring();
                }
            }
        });

        clearEntityModifiers();

        // Before the first fight, switch away from the first gun of type 1 or 3 to the one before it.
        boolean weaponSwitched;

        if (!racing)
        {
            WeaponBag inventory = GameData.getInstance().getInventory();
            Gun[] guns = inventory.getSlots();
            int specialIndex = -1;
            Gun specialGun = null;
            int gunCount = 0;

            for (int i = 0; i < guns.length; i++)
            {
                Gun gun = guns[i];

                if (gun != null)
                {
                    gunCount++;

                    if ((gun.getTypeId() == 1 || gun.getTypeId() == 3) && specialGun == null)
                    {
                        specialIndex = i;
                        specialGun = gun;
                    }
                }
            }

            // Example: slots [G0, null, S2], where S2 has type 1, give prevIndex 1. That slot is
            // empty, so the search goes down to 0 and G0 becomes the saved slot. A special gun in
            // slot 0 wraps to the last slot first. The switch happens only when slot flag 3 is on.
            if (gunCount > 1 && specialGun != null)
            {
                int prevIndex = specialIndex - 1;

                if (prevIndex < 0)
                {
                    prevIndex = guns.length - 1;
                }

                if (guns[prevIndex] == null)
                {
                    for (int i = prevIndex - 1; i >= 0; i--)
                    {
                        if (guns[i] != null)
                        {
                            prevIndex = i;
                            break;
                        }
                    }
                }

                if (prevIndex != specialIndex && GameData.getInstance().getPlayerStats().isSlotEnabled(3))
                {
                    inventory.setSavedSlot(prevIndex);
                    inventory.resetToSavedSlot();
                    weaponSwitched = true;
                }
                else
                {
                    weaponSwitched = false;
                }
            }
            else
            {
                weaponSwitched = false;
            }
        }
        else
        {
            weaponSwitched = false;
        }

        // Tutorial players below counter 7 get a fixed camera and no extra delay. Other players
        // who had their weapon switched above also get a fixed camera, and boosts stay off until
        // that tutorial runs.
        if (!GameData.getInstance().hasUnlockedA())
        {
            if (GameData.getInstance().getPlayerStats().getCounter().getValue() < 7)
            {
                MissionManager.getInstance().getCurrentHandler().setFixedCamera(CAMERA_WIDTH * 1.5f);
                delay = 0f;
            }
        }
        else if (GameData.getInstance().getPlayerStats().isSlotEnabled(3) && weaponSwitched)
        {
            MissionManager.getInstance().getCurrentHandler().setFixedCamera(CAMERA_WIDTH * 1.5f);
            setBoostEnabled(false);
        }

        // Final copies such as switched and racing let the modifier listener read values computed
        // in this call.
        final boolean switched = weaponSwitched;

        // After 1.5s plus the stage delay, the HUD scales from 2.5 to 1 over 0.75s with quartic
        // ease-in. Only then are controls enabled and the tutorial chain flags cleared.
        registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.5f + delay),
                new ScaleModifier(0.75f, 2.5f, 1f, new IEntityModifierListener()
                {
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        mControlsEnabled = true;
                        mFireTutPending = false;
                        mAttackTutPending = false;
                        mMeleeTutPending = false;
                        mAutoFireActive = false;
                        mWeaponTutActive = false;

                        final SaveFlags saveFlags = GameData.getInstance().getPlayerStats();

                        // Players with hasUnlockedA() true get only the weapon-switch, bike or
                        // mission intro hints and return early. The numbered tutorial chain
                        // further down is only for the others.
                        if (GameData.getInstance().hasUnlockedA())
                        {
                            // The weapon-switch tutorial runs once: flag 3 is cleared and the
                            // handler is marked finishing. After the text and a dialog, the
                            // pointer marks the weapon button and mWeaponTutActive arms the
                            // button's tutorial path.
                            if (saveFlags.isSlotEnabled(3) && !racing && switched)
                            {
                                MissionManager.getInstance().getCurrentHandler().setFinishing(true);
                                saveFlags.setSlotEnabled(3, false);

                                TutorialPointer.getInstance().showTextOffset(true, 0, RES.tutorial_text_part1[5], Hud.this, 3f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        TutorialPointer.getInstance().showDialogSimple(true, new Callback2()
                                        {
                                            @Override
                                            public void onFinished()
                                            {
                                                mWeaponTutActive = true;
                                                mWeaponButtonEnabled = true;

                                                TutorialPointer.getInstance().showControlAt(false, -45f,
                                                        CAMERA_WIDTH - 189f * SCALE_FACTOR, SCALE_FACTOR * 102f,
                                                        Hud.this, TutorialPointer.ControlHint.BTN_Y);
                                                TutorialPointer.getInstance().showArrowAtPoint(CAMERA_WIDTH - 75f * SCALE_FACTOR, SCALE_FACTOR * 66f);
                                            }
                                        });
                                    }
                                });
                            }

                            // Both bike flags are cleared before the current sub-step possibly
                            // arms them again.
                            mBikeFireTutPending = mBikeBrakeTutPending = false;

                            // Bike tutorial by sub-step. Step 0 disables input and teaches
                            // steering. Step 1 points at the fire button and arms the brake step.
                            // Steps 2 and 3 show text and then spawn the start zombies or the
                            // boss, but only when the handler is a MissionBikeRacing.
                            if (racing)
                            {
                                BikeTutGroup bikeTut = GameData.getInstance().getPlayerStats().getSubGroup();
                                Logger.info("HUD:resume() bikeTutGroup = ", bikeTut.getCurrentStep());

                                if (bikeTut.isCurrentStep(0))
                                {
                                    Logger.info("HUD:resume() bikeTutGroup == TUT_CONTROL");

                                    mBikeFireTutPending = true;
                                    Hud.this.setControlsEnabled(false);
                                    Hud.this.setWeaponEnabled(false);
                                    Hud.this.setFireEnabled(false);

                                    TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_bike_racing_1, Hud.this, 3f, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            TutorialPointer.getInstance().showArrowAtFlipped(true, 0, true,
                                                    mMoveJoystick.getX() + mMoveJoystick.getWidth() - 30 * SCALE_FACTOR,
                                                    mMoveJoystick.getY() + mMoveJoystick.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2,
                                                    Hud.this, TutorialPointer.ControlHint.JOYSTICK);
                                            TutorialPointer.getInstance().showArrowAtPoint(mMoveJoystick.getX() + mMoveJoystick.getWidth() * 0.5f + 30 * SCALE_FACTOR,
                                                    mMoveJoystick.getY() + 30 * SCALE_FACTOR);
                                            TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_bike_racing_2, Hud.this, new Callback2()
                                            {
                                                @Override
                                                public void onFinished()
                                                {
                                                    Hud.this.setControlsEnabled(true);
                                                }
                                            });
                                        }
                                    });
                                }
                                else if (bikeTut.isCurrentStep(1))
                                {
                                    TutorialPointer.getInstance().showArrowAtFlipped(false, 90, false,
                                            mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                            mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR,
                                            Hud.this, TutorialPointer.ControlHint.BTN_B);
                                    TutorialPointer.getInstance().showArrowOnSprite(mFireButton);
                                    TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_bike_racing_3, Hud.this, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            mBikeBrakeTutPending = true;
                                            Hud.this.setFireEnabled(true);
                                        }
                                    });
                                }
                                else if (bikeTut.isCurrentStep(2))
                                {
                                    TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_bike_racing_5,
                                            TutorialPointer.getInstance().getHintGui(), 3f, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            TutorialPointer.getInstance().showDialogDelayed(true, 1f, null);

                                            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();

                                            if (handler instanceof MissionBikeRacing)
                                            {
                                                ((MissionBikeRacing) handler).spawnStartZombies();
                                            }
                                        }
                                    });
                                }
                                else if (bikeTut.isCurrentStep(3))
                                {
                                    TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_bike_racing_6,
                                            TutorialPointer.getInstance().getHintGui(), 3f, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            TutorialPointer.getInstance().showDialogDelayed(true, 1f, new Callback2()
                                            {
                                                @Override
                                                public void onFinished()
                                                {
                                                    ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();

                                                    if (handler instanceof MissionBikeRacing)
                                                    {
                                                        ((MissionBikeRacing) handler).spawnBoss();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            else if ((MissionWorld.getInstance().getCurrentMission().getType() == 5
                                    || MissionWorld.getInstance().getCurrentMission().getType() == 6
                                    || MissionWorld.getInstance().getCurrentMission().getType() == 8)
                                    && MissionWorld.getInstance().getCurrentMission().getIndex() < 15)
                            {
                                // For mission types 5, 6 and 8 with an index below 15, the go
                                // arrow and mission description are shown while the handler is
                                // marked finishing. Spawning starts when the dialog closes.
                                Hud.this.showGoIfNeeded(true);
                                MissionManager.getInstance().getCurrentHandler().setFinishing(true);

                                TutorialPointer.getInstance().showTextOffset(true, 1, MissionWorld.getInstance().getCurrentMission().getDescription(),
                                        Hud.this, 3f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        TutorialPointer.getInstance().showDialogSimple(true, new Callback2()
                                        {
                                            @Override
                                            public void onFinished()
                                            {
                                                MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                            }
                                        });
                                    }
                                });
                            }

                            return;
                        }

                        // Tutorial players: pause and weapon switching are locked, and the counter
                        // picks which step to show.
                        mPauseButton.setEnabled(false);
                        mWeaponButtonEnabled = false;

                        int step = saveFlags.getCounter().getValue();
                        Logger.info("HUD:resume() pStep = ", step);

                        // Default tutorial arrow position, centred just above the fire button.
                        TutorialPointer.getInstance().setOffset(
                                mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR);

                        // Counter 0 shows the intro text, then the joystick hint, whose end sets
                        // the counter to 1 and arms mFireTutPending. Counters 1 to 3 resume the
                        // chain at the joystick, fire or melee hint without showing the intro
                        // again.
                        if (step == 0)
                        {
                            TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_text_part1[0], Hud.this, 3f, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    TutorialPointer.getInstance().showDialogSimple(true, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            TutorialPointer.getInstance().showArrowAtFlipped(true, 0, true,
                                                    mMoveJoystick.getX() + mMoveJoystick.getWidth() - 30 * SCALE_FACTOR,
                                                    mMoveJoystick.getY() + mMoveJoystick.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2,
                                                    Hud.this, TutorialPointer.ControlHint.JOYSTICK);
                                            TutorialPointer.getInstance().showArrowAtPoint(mMoveJoystick.getX() + mMoveJoystick.getWidth() * 0.5f + 30 * SCALE_FACTOR,
                                                    mMoveJoystick.getY() + 30 * SCALE_FACTOR);
                                            TutorialPointer.getInstance().showTextInternal(true, 1, TutorialPointer.Side.RIGHT,
                                                    RES.tutorial_text_part1[1], Hud.this, 0f, new Callback2()
                                                    {
                                                        @Override
                                                        public void onFinished()
                                                        {
                                                            saveFlags.getCounter().setValue(1);
                                                            mFireTutPending = true;
                                                        }
                                                    }, RES.gamepad_tut_joystick);
                                        }
                                    });
                                }
                            });
                        }
                        else if (step == 1)
                        {
                            TutorialPointer.getInstance().showArrowAtFlipped(true, 0, true,
                                    mMoveJoystick.getX() + mMoveJoystick.getWidth() - 30 * SCALE_FACTOR,
                                    mMoveJoystick.getY() + mMoveJoystick.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2,
                                    Hud.this, TutorialPointer.ControlHint.JOYSTICK);
                            TutorialPointer.getInstance().showArrowAtPoint(mMoveJoystick.getX() + mMoveJoystick.getWidth() * 0.5f + 30 * SCALE_FACTOR,
                                    mMoveJoystick.getY() + 30 * SCALE_FACTOR);
                            TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_text_part1[1], Hud.this, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    mFireTutPending = true;
                                }
                            });
                        }
                        else if (step == 2)
                        {
                            TutorialPointer.getInstance().showArrowAtFlipped(false, 90, false,
                                    mFireButton.getX() + mFireButton.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2,
                                    mFireButton.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * SCALE_FACTOR,
                                    Hud.this, TutorialPointer.ControlHint.BTN_B);
                            TutorialPointer.getInstance().showFingerOnSpriteCenter(mFireButton);
                            TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_text_part1[2], Hud.this, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    mMeleeTutPending = true;
                                }
                            });
                        }
                        else if (step == 3)
                        {
                            TutorialPointer.getInstance().showArrowAtFlipped(false, 0, true,
                                    mAttackButton.getX() - TutorialPointer.getInstance().getArrowWidth(),
                                    mAttackButton.getY() + mAttackButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2,
                                    Hud.this, TutorialPointer.ControlHint.BTN_A);
                            TutorialPointer.getInstance().showFingerOnSpriteCenter(mAttackButton);
                            TutorialPointer.getInstance().showTextCallback(true, 1, RES.tutorial_text_part1[3], Hud.this, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    mAttackTutPending = true;
                                }
                            });
                        }
                        else if (step == 4)
                        {
                            // Counter 4 shows the spawn step again, with the weapon button
                            // enabled.
                            TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_text_part1[4], Hud.this, 3f, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    mWeaponButtonEnabled = true;
                                    TutorialPointer.getInstance().showDialog(true);
                                    MissionManager.getInstance().getCurrentHandler().spawnAtStart();
                                }
                            });
                        }
                        else if (step != 5 && step != 6)
                        {
                            // Counter 7 only enables the weapon button and spawning. Above 7, the
                            // counter is set back to 4 and the spawn step is shown again.
                            if (step == 7)
                            {
                                mWeaponButtonEnabled = true;
                                MissionManager.getInstance().getCurrentHandler().enableSpawn();
                            }
                            else if (step > 7)
                            {
                                saveFlags.getCounter().setValue(4);

                                TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_text_part1[4], Hud.this, 3f, new Callback2()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        TutorialPointer.getInstance().showDialog(true);
                                        MissionManager.getInstance().getCurrentHandler().spawnAtStart();
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Counters 5 and 6 set the counter to 5 and run the weapon-switch
                            // tutorial. Its end arms mWeaponTutActive.
                            saveFlags.getCounter().setValue(5);

                            TutorialPointer.getInstance().showTextOffset(true, 0, RES.tutorial_text_part1[5], Hud.this, 3f, new Callback2()
                            {
                                @Override
                                public void onFinished()
                                {
                                    TutorialPointer.getInstance().showDialogSimple(true, new Callback2()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            mWeaponTutActive = true;
                                            mWeaponButtonEnabled = true;

                                            TutorialPointer.getInstance().showControlAt(false, -45f,
                                                    CAMERA_WIDTH - 189f * SCALE_FACTOR, SCALE_FACTOR * 102f,
                                                    Hud.this, TutorialPointer.ControlHint.BTN_Y);
                                            TutorialPointer.getInstance().showArrowAtPoint(CAMERA_WIDTH - 100f * SCALE_FACTOR, SCALE_FACTOR * 102f);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }
                }, EaseQuartIn.getInstance())));

        // Separately from the scale-in, the ready hand starts once the stage delay has passed.
        registerEntityModifier(new DelayModifier(delay, new IEntityModifierListener()
        {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                mReadyHand.playTimesWithListener("active", 0, new FrameAnimationEntity.FrameListener()
                {
                    @Override
                    public void onFrameChanged(FrameAnimationEntity animation, int frame)
                    {
                    }

                    @Override
                    public void onRepeatFinished(FrameAnimationEntity animation, int remainingLoops)
                    {
                    }

                    @Override
                    public void onAnimationFinished(FrameAnimationEntity animation)
                    {
                        mReadyHand.setVisible(false);

                        ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                        // When the hand finishes, the handler enters mode 3. For spawn types other
                        // than 10 and bike racing, a selected backup is purchased, deselected and
                        // reported to the quest tracker.
                        handler.setMode(3);

                        if (handler.getSpawnType() != 10 && !Mission.isBikeRacing(handler.getSpawnType()))
                        {
                            BackupGroup backupGroup = GameData.getInstance().getPlayerProfile().getSettingsSaver();
                            CarSetup pending = backupGroup.getSelectedBackup();

                            if (pending != null)
                            {
                                pending.purchase();
                                backupGroup.setSelectedIndex(null);
                                QuestTracker.onBackupUsed();
                            }
                        }

                        // A pending exit is consumed once, applying bag item 13 to the game
                        // scene's hero.
                        if (mPendingExit)
                        {
                            mPendingExit = false;

                            GameScene gameScene = SceneManager.getSceneByClass(GameScene.class);
                            QuickSlots itemBag = GameData.getInstance().getItemBag();
                            gameScene.getHero().applyItem(itemBag.getItem(13), true);
                        }
                    }

                    @Override
                    public void onAnimationStarted(FrameAnimationEntity animation)
                    {
                        mReadyHand.setVisible(true);

                        // Before hasUnlockedA() is true, the hand plays at alpha 0, so it is not
                        // seen but its finish callback still runs.
                        if (GameData.getInstance().hasUnlockedA())
                        {
                            mReadyHand.setAlpha(1f);
                        }
                        else
                        {
                            mReadyHand.setAlpha(0f);
                        }

                        // In bike racing, firing is stopped when the hand starts.
                        if (Mission.isBikeRacing(missionType))
                        {
                            mController.stopFiring();
                        }
                    }

                    public void onLoop(FrameAnimationEntity animation, int loop)
                    {
                    }
                });
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            }
        }));

        // Fire is always re-enabled here. Melee is hidden in bike racing, and boosts and weapon
        // switching are also disabled there.
        setFireEnabled(true);
        mAttackButton.setVisible(!racing);

        if (racing)
        {
            setBoostEnabled(false);
            setWeaponEnabled(false);
        }
    }

    /**
     * Combo popup: a blood splash behind a tilted count and a "combo" label, all placed around the
     * entity's origin.
     */
    public class ComboDisplay extends Entity
    {
        private Sprite mComboSprite;
        private Text mComboCountText;
        private Text mComboLabel;

        public ComboDisplay()
        {
            super(0, 0);

            ITextureRegion region = TextureCache.getRegion("blood1.png");
            mComboSprite = new Sprite(0, 0, region.getWidth() * 0.6f, region.getHeight() * 0.6f, region, vbo);
            mComboSprite.setPosition(-mComboSprite.getWidth() * 0.5f, -mComboSprite.getHeight() * 0.5f);
            attachChild(mComboSprite);

            SizedFont comboFont = FontManager.getFont("sfont80.fnt");
            mComboCountText = EntityHelper.createTextColored("45", 20, comboFont, this, 0xFFFFFF);
            mComboCountText.setPosition(-mComboCountText.getWidth() * 0.5f, -mComboCountText.getHeight() - 6 * SCALE_FACTOR);
            mComboCountText.setRotation(15f);

            mComboLabel = EntityHelper.createTextAutoSizeColored(RES.combo, FontManager.getFont("sfont60.fnt"), this, 0xFFFFFF);
            mComboLabel.setPosition(-mComboLabel.getWidth() * 0.5f - 3 * SCALE_FACTOR, mComboCountText.getY() + mComboCountText.getHeight());
            mComboLabel.setRotation(15f);
        }

        public void showCount(String count)
        {
            // The splash pops only when no earlier pop is still running, so rapid combos do not
            // restart it. The number always pops from 1.25 to 1 over 0.25s.
            if (mComboSprite.getEntityModifierCount() == 0)
            {
                mComboSprite.setScale(0.5f);
                mComboSprite.setRotation(MathUtils.random(0, 360));
                mComboSprite.registerEntityModifier(new ScaleModifier(0.25f, 0.5f, MathUtils.random(1f, 1.25f), EaseQuartOut.getInstance()));
            }

            mComboCountText.setText(count);
            mComboCountText.setX(-mComboCountText.getWidth() * 0.5f + 6 * SCALE_FACTOR);

            mComboCountText.clearEntityModifiers();
            mComboCountText.setScale(1.25f);
            mComboCountText.setScaleCenter(mComboCountText.getWidth() * 0.5f, mComboCountText.getHeight() - 12 * SCALE_FACTOR);
            mComboCountText.setRotationCenter(mComboCountText.getWidth() * 0.5f, mComboCountText.getHeight() - 12 * SCALE_FACTOR);
            mComboCountText.setRotation(15f);
            mComboCountText.registerEntityModifier(new ScaleModifier(0.25f, mComboCountText.getScaleX(), 1f));
        }

        /**
         * A count of 1 while visible hides the popup after 0.5s. Counts above 2 show count - 1, so
         * 3 shows "2". A count of 2, 0 or less hides it at once, as does 1 when it is already
         * hidden.
         */
        public void updateCount(int count)
        {
            clearEntityModifiers();
            setAlpha(1.0f);

            if (count == 1 && isVisible())
            {
                this.registerEntityModifier(new DelayModifier(0.5f, new IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        ComboDisplay.this.setVisible(false);
                    }
                }));
            }
            else if (count > 2)
            {
                showCount(String.valueOf(count - 1));
                setVisible(true);
            }
            else
            {
                setVisible(false);
            }
        }
    }

    /**
     * Kill streak popup: a blood splash and a tilted message, centred on the entity's origin.
     */
    public class KillMessage extends Entity
    {
        private Sprite mBloodSprite;
        private Text mMessageText;

        public KillMessage()
        {
            super(0, 0);

            mBloodSprite = new Sprite(0, 0, TextureCache.getRegion("blood1.png"), vbo);
            mBloodSprite.setPosition(-mBloodSprite.getWidth() * 0.5f, -mBloodSprite.getHeight() * 0.5f);
            attachChild(mBloodSprite);

            mMessageText = EntityHelper.createTextOn("double kill", 20, FontManager.getFont("sfont80.fnt"), this);
            mMessageText.setPosition(-mMessageText.getWidth() * 0.5f, -mMessageText.getHeight() * 0.5f);
            mMessageText.setRotation(10f);
        }

        public void showMessage(String message)
        {
            // Same pop as the combo splash, started only after the previous pop has finished.
            if (mBloodSprite.getEntityModifierCount() == 0)
            {
                mBloodSprite.setScale(0.5f);
                mBloodSprite.setRotation(MathUtils.random(0, 360));
                mBloodSprite.registerEntityModifier(new ScaleModifier(0.25f, 0.5f, MathUtils.random(0.8f, 1f), EaseQuartOut.getInstance()));
            }

            mMessageText.setText(message);
            mMessageText.setX(-mMessageText.getWidth() * 0.5f);

            mMessageText.setScale(1.25f);
            mMessageText.registerEntityModifier(new ScaleModifier(0.25f, mMessageText.getScaleX(), 1f));
        }

        /**
         * Clears any pending fade or hide, restores full alpha and shows the message.
         */
        public void restartMessage(String message)
        {
            this.clearEntityModifiers();
            setAlpha(1f);
            showMessage(message);
            setVisible(true);
        }
    }

    /**
     * Everything the HUD needs from the player: movement vector, firing, melee, weapon choice,
     * boost items, attack state, and standing up after the intro walk.
     */
    public interface PlayerController
    {
        void setMoveVector(float x, float y);

        void startFiring();

        /**
         * hold fire
         */
        void stopFiring();

        void meleeAttack();

        void setWeaponIndex(int index);

        void applyBoostItem(ItemData value);

        Gun getCurrentGun();

        void cancelAction();

        /**
         * The melee tutorial completes only when this returns 1.
         */
        int getAttackState();

        /**
         * resume() calls this once the player reaches the start position.
         */
        void onStandUp();

    }

}
