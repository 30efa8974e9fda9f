/*
 * Defines the supported languages and fills RES's static string fields from a JSON table. load()
 * reads lang/zalang.txt, takes each row's column for the game's current language, falls back to
 * English for empty cells and sets the RES field named by the row key through reflection before
 * calling RES.createResArrays(). detectLanguage() maps the device locale to a Language by
 * comparing display names. validateLangArray() checks that each translation in a row carries the
 * same % markers as the English text and logs mismatches.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MultiLanguageManager
{

    /**
     * Each constant carries its index, close-button resource, code, font file, font scale,
     * resource prefix and language code. index + 1 is its column in the language table, because
     * column 0 holds the key.
     */
    public enum Language
    {
        EN(
                0,
                "b_close",
                "en",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "en"),

        FR(1,
                "b_close",
                "fr",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "fr"),

        DE(2,
                "b_close",
                "de",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "de"),

        ITA(3,
                "b_close",
                "ita",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "ita"),

        SP(4,
                "b_close",
                "sp",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "sp"),

        BR(5,
                "b_close",
                "br",
                "excelsiorcomics.ttf",
                1,
                "en_",
                "br"),

        RU(6,
                "b_close",
                "ru",
                "ObelixPro-cyr.ttf",
                .4f,
                "ru_",
                "ru"),

        TH(7,
                "b_close",
                "th",
                "LEELAWDB.TTF",
                .6f,
                "th_",
                "th"),

        VI(8,
                "b_close",
                "vi",
                "000 BeatDownBB [TeddyBear].ttf",
                .72f,
                "vi_",
                "vi"),

        CN(9,
                "b_close",
                "cn",
                "cn.otf",
                .5f,
                "en_",
                "cn"),

        JP(10,
                "b_close",
                "jp",
                "hgrpp1.ttc",
                .5f,
                "en_",
                "jp");

        private final int index;
        private final String closeButtonRes;
        private final String fontFile;
        private final float fontScale;
        private final String prefix;
        private final String code;
        private final String langCode;

        /**
         * Filled once from values() in the static block; fromIndex() returns null for an index no
         * language uses.
         */
        private static final HashMap<Integer, Language> BY_INDEX = new HashMap<Integer, Language>();

        static
        {
            for (Language l : values())
            {
                BY_INDEX.put(l.getIndex(), l);
            }
        }

        public static Language fromIndex(int index)
        {
            return BY_INDEX.get(index);
        }

        private Language(int index, String cb, String code, String font, float fontScale,
                String resPrefix, String langCode)
        {
            this.index = index;
            this.closeButtonRes = cb;
            this.code = code;
            this.fontFile = font;
            this.fontScale = fontScale;
            this.prefix = resPrefix;
            this.langCode = langCode;
        }

        public int getIndex()
        {
            return index;
        }

        public String getCloseButtonRes()
        {
            return closeButtonRes;
        }

        public String getFontFile()
        {
            return fontFile;
        }

        public String getPrefix()
        {
            return prefix;
        }

        public float getFontScale()
        {
            return fontScale;
        }

        public String getLangCode()
        {
            return langCode;
        }

        public String getCode()
        {
            return code;
        }

        /**
         * Compares by index; a null argument throws.
         */
        public boolean isSameLanguage(Language pLanguage)
        {
            return this.getIndex() == pLanguage.getIndex();
        }
    }

    /**
     * Counts the characters removed when findStr, treated as a regex, is replaced. This equals the
     * occurrence count for a one-character pattern such as "%": "50% of %d" shrinks from 9 to 7,
     * giving 2.
     */
    private static int countOccurrences(String src, String findStr) {
        return src.length() - src.replaceAll(findStr, "").length();
    }

    /**
     * Reads a static RES field by name through reflection; an unknown key or a null value yields
     * "".
     */
    public static String getResString(String pKey)
    {
        try
        {
            Field f = RES.class.getDeclaredField(pKey);
            return f.get(null).toString();
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Compares display-language names, both rendered in the default locale, rather than codes, so
     * isLanguage("pt") matches any Portuguese locale whatever its country.
     */
    public static boolean isLanguage(String pCode)
    {
        Locale loc = Locale.getDefault();
        String curLangName = loc.getDisplayLanguage();

        Locale loc2 = new Locale(pCode);

        String langName = loc2.getDisplayLanguage();

        return curLangName.equals(langName);
    }

    public static void load(RGame game)
    {
        final Language currentLang = game.getGameRef().getLanguage();

        String langFile = "zalang";
        Logger.info("MultiLanguageManager::load() currentLang", currentLang, "langFile", langFile,
                "currentSystemLanguage", Locale.getDefault().getDisplayLanguage());

        String langContent = AssetReader.readText(game,
                "lang/" + langFile + ".txt");

        try
        {
            JSONArray jRoot = new JSONArray(langContent);

            final int totalItem = jRoot.length();
            // Column for the current language, for example RU (index 6) reads column 7.
            final int langIndex = currentLang.getIndex() + 1;

            for (int i = 0; i < totalItem; i++)
            {
                JSONArray itemObj = jRoot.getJSONArray(i);
                String key = itemObj.getString(0);

                // load from file
                String localLangText = itemObj.getString(langIndex);

                // An empty cell falls back to column 1, so untranslated keys still get text.
                if (localLangText == null || localLangText.length() <= 0)
                {
                    // Get EN text
                    localLangText = itemObj.getString(Language.EN.getIndex() + 1);
                }

                // Rows whose key has no RES field, or whose field cannot be set, are skipped
                // silently.
                try
                {
                    // make sure all references contain correct data
                    Field f = RES.class.getDeclaredField(key);
                    // Allows non-public RES fields to be set as well.
                    f.setAccessible(true);
                    f.set(null, localLangText);
                } catch (Exception e)
                {
                }
            }

            // Runs after every row is processed, and is skipped if reading or parsing the table
            // throws.
            RES.createResArrays();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/**
	 * Checks in a fixed order and falls back to EN. The ISO codes tested ("it", "es", "pt", "zh",
	 * "ja") differ from some constants' own codes, such as "ita" or "sp".
	 */
	public static Language detectLanguage()
	{
		if (isLanguage("en"))
		{
			return Language.EN;
		}
		if (isLanguage("fr"))
		{
			return Language.FR;
		}
		if (isLanguage("de"))
		{
			return Language.DE;
		}
		if (isLanguage("it"))
		{
			return Language.ITA;
		}
		if (isLanguage("es"))
		{
			return Language.SP;
		}
		if (isLanguage("pt"))
		{
			return Language.BR;
		}
		if (isLanguage("ru"))
		{
			return Language.RU;
		}
		if (isLanguage("th"))
		{
			return Language.TH;
		}
		if (isLanguage("vi"))
		{
			return Language.VI;
		}
		if (isLanguage("zh"))
		{
			return Language.CN;
		}
		if (isLanguage("ja"))
		{
			return Language.JP;
		}
		return Language.EN; // default
	}

	/**
	 * Compares columns 2 through JP's index + 1 (11) with the English column 1, after turning
	 * newlines into "/n" in both texts.
	 */
	private static void validateLangArray(JSONArray pair)
			throws Exception {
		final String enText = pair.getString(1).replaceAll("\n", "/n");
		final int enCount = countOccurrences(enText, "%");
		String translatedString = null;

		for (int i = 2, totalLang = Language.JP.getIndex() + 1; i <= totalLang; i++) {
			translatedString = pair.getString(i).replaceAll("\n", "/n");

			final int translatedCount = countOccurrences(translatedString, "%");
			// A translation with a different number of % signs is logged as #1, and its markers
			// are not compared.
			if (translatedCount != enCount) {
				Logger.info("ErrorLang #1 "
						+ Language.fromIndex(i - 1).getCode() + " "
						+ "key = " + pair.getString(0) + " " + "ENG = "
						+ "\"" + enText + "\"" + "  " + "\""
						+ translatedString + "\"");
			} else {
				int startIndexEn = 0;
				int startIndexTran = 0;
				String s1, s2 = null;
				// Up to enCount times, compares the two-character slices that start at the % found
				// from the current search index in each text, ignoring case. A mismatch such as
				// "%d" against "%s" is logged as #2 and ends that language's check.
				for (int j = 0; j < enCount; j++) {
					startIndexEn = enText.indexOf("%", startIndexEn);
					startIndexTran = translatedString.indexOf("%",
							startIndexTran);
					// Math.min keeps a % at the very end of the text from reading past it, which
					// yields a one-character slice.
					s1 = enText.substring(startIndexEn,
							Math.min(enText.length(), startIndexEn + 2));
					s2 = translatedString.substring(startIndexTran,
							Math.min(translatedString.length(),
									startIndexTran + 2));

					if (!s1.equalsIgnoreCase(s2)) {
						Logger.info("ErrorLang #2 "
								+ Language.fromIndex(i - 1).getCode() + " "
								+ "key = " + pair.getString(0) + " " + "ENG = "
								+ "\"" + enText + "\"" + "  " + "\""
								+ translatedString + "\"");
						break;
					} else {
						Logger.info("COMPARE #2 " + s1 + " " + s2);
					}
				}
			}
		}
	}
}
