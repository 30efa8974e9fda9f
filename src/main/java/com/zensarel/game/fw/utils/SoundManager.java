/*
 * Static audio helper. init must run before any other call, because every call reads the game for
 * the on/off switches and the asset context. The music is one looping track made in init. Sounds
 * are created per id on first use and cached, and a failed load is cached too, as null. Switching
 * a channel off stops the sounds or pauses the music; switching music on starts it again through
 * resume.
 */
package com.zensarel.game.fw.utils;

import com.zensarel.game.fw.activity.RGame;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;

import java.util.HashMap;

/**
 * Plays the game's sounds by id: sound n is s&lt;n&gt;.ogg and the music is music.ogg, under the
 * sound and music base path (mfx/). Sounds are loaded on first use. The sound and music switches
 * (channel 0 and 1) are kept in the game options.
 */
public class SoundManager {
	private static final int CHANNEL_SOUND = 0;
	private static final int CHANNEL_MUSIC = 1;

	private static RGame game;
	private static final HashMap<Integer, Sound> sounds = new HashMap<Integer, Sound>();
	private static Music music;

	public static void init(RGame pGame) {
		game = pGame;
		sounds.clear();
		try {
			// If the music file fails to load, music is left unset here, and a null music makes
			// pause and resume do nothing.
			music = MusicFactory.createMusicFromAsset(game, "music.ogg");
			music.setLooping(true);
		} catch (Exception e) {
			Logger.error("SoundManager::init() - music error", e);
		}
	}

	/** Pauses the music, on focus loss. */
	public static void pause() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/** Starts or resumes the music when it is switched on, on focus gain. */
	public static void resume() {
		if (music != null && isMusicEnabled() && !music.isPlaying()) {
			music.play();
		}
	}

	public static boolean isSoundEnabled() {
		return game.getGameRef().isSoundEnabled();
	}

	public static boolean isMusicEnabled() {
		return game.getGameRef().isMusicEnabled();
	}

	public static void enable(int channel, int arg) {
		setEnabled(channel, true);
	}

	public static void disable(int channel) {
		setEnabled(channel, false);
	}

	/**
	 * Any channel other than 0 or 1 is ignored.
	 */
	private static void setEnabled(int channel, boolean on) {
		if (channel == CHANNEL_SOUND) {
			game.getGameRef().setSoundEnabled(on);
			if (!on) {
				// Only cached sounds can have been played, so stopping every cached one silences
				// them all.
				stopAllSounds();
			}
		} else if (channel == CHANNEL_MUSIC) {
			game.getGameRef().setMusicEnabled(on);
			if (on) {
				// resume checks isMusicEnabled, which was set on the line above, so the music
				// starts right away.
				resume();
			} else {
				pause();
			}
		}
	}

	public static void playSound(int soundId) {
		playSoundLooping(soundId, false);
	}

	public static void playSoundLooping(int soundId, boolean loop) {
		// A disabled sound channel returns before getSound, so no file is loaded while sound is
		// off.
		if (!isSoundEnabled()) {
			return;
		}
		Sound sound = getSound(soundId);
		if (sound != null) {
			sound.setLooping(loop);
			sound.play();
		}
	}

	public static void stopSound(int soundId) {
		// This reads the map directly instead of calling getSound, so stopping an id that was
		// never played does not load its file.
		Sound sound = sounds.get(soundId);
		if (sound != null) {
			sound.stop();
		}
	}

	public static void stopAllSounds() {
		for (Sound sound : sounds.values()) {
			if (sound != null) {
				sound.stop();
			}
		}
	}

	public static void setSoundVolume(int soundId, float volume) {
		Sound sound = getSound(soundId);
		if (sound != null) {
			sound.setVolume(volume);
		}
	}

	/**
	 * Loads the sound on first use; a missing file is logged once and stays null.
	 */
	private static Sound getSound(int soundId) {
		if (!sounds.containsKey(soundId)) {
			Sound sound = null;
			try {
				sound = SoundFactory.createSoundFromAsset(game, "s" + soundId + ".ogg");
			} catch (Exception e) {
				Logger.error("SoundManager::getSound() - id = ", soundId, e);
			}
			// The null is stored as well, so containsKey stays true and a missing file is not
			// tried again on every play.
			sounds.put(soundId, sound);
		}
		return sounds.get(soundId);
	}
}
