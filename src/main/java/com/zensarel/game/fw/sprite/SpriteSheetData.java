/*
 * Holds sprite-sheet metadata read from JSON: size, fps, base width, the list of bitmap names, and
 * the animations, each parsed by AnimationData. parseMapping runs parse first and then builds a
 * table marking which bitmaps belong to each given name.
 */
package com.zensarel.game.fw.sprite;

import com.badlogic.gdx.utils.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpriteSheetData
{
    public String name;
    public float fps;
    public int width;
    public int height;
    public float baseWidth;
    public String[] bitmaps;
    public AnimationData[] animations;
    public int[][] frameMap;
    public Array<String> names;

    /**
     * Case-insensitive linear search that returns the first match, or -1 when the text is absent.
     */
    private int indexOf(String text, String[] texts)
    {
        for (int i = 0; i < texts.length; i++)
        {
            if (text.equalsIgnoreCase(texts[i]))
            {
                return i;
            }
        }

        return -1;
    }

    public SpriteSheetData parseMapping(JSONObject jSpriteSheets, String[] pNames, String[]... pBitmaps)
    {
        parse(jSpriteSheets);

        // Needs bitmaps to have been read by parse; rows are names and columns are bitmap indices,
        // all starting at 0.
        frameMap = new int[pNames.length][bitmaps.length];

        for (int i = 0; i < pNames.length; i++)
        {
            names.add(pNames[i]);
            // pBitmaps must hold at least pNames.length lists. Example: bitmaps ["a.png", "b.png"]
            // and name "hero" with list {"B.PNG"} set frameMap[0] to [0, 1]; unknown bitmap names
            // give -1 and are skipped.
            for (int j = 0; j < pBitmaps[i].length; j++)
            {
                int index = indexOf(pBitmaps[i][j], bitmaps);
                if (index < frameMap[i].length && index >= 0)
                {
                    frameMap[i][index] = 1;
                }
            }
        }
        return this;
    }

    public SpriteSheetData parse(JSONObject jSpriteSheets)
    {
        // names is recreated here, so calling parse again drops names added by an earlier
        // parseMapping.
        names = new Array<String>();

        try
        {
            name = jSpriteSheets.getString("name");
            fps = (float) jSpriteSheets.getDouble("fps");
            width = jSpriteSheets.getInt("width");
            height = jSpriteSheets.getInt("height");
            baseWidth = (float) jSpriteSheets.getDouble("baseWidth");

            // bitmaps
            JSONArray jBitmaps = jSpriteSheets.getJSONArray("bitmap");
            bitmaps = new String[jBitmaps.length()];

            for (int i = 0; i < bitmaps.length; i++)
            {
                bitmaps[i] = jBitmaps.getString(i);
            }

            // animations
            JSONArray jAnims = jSpriteSheets.getJSONArray("animations");
            animations = new AnimationData[jAnims.length()];

            for (int i = 0; i < animations.length; i++)
            {
                animations[i] = new AnimationData(jAnims.getJSONObject(i));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return this;
    }
}
