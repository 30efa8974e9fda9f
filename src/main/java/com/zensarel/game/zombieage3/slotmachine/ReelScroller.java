/*
 * Simulates one slot reel as a negative vertical offset that shrinks while spinning. start arms a
 * spin toward a target; update, called once per frame, accelerates, holds a top speed, waits out a
 * settle delay, picks a landing offset, then decelerates and reports the stop. draw renders five
 * symbols around the current offset. initScale must be called before spinning, and setSymbols
 * before start or draw. maxSpeed, slowdownDistance and symbolHeight are static and so shared by
 * all reels.
 */
package com.zensarel.game.zombieage3.slotmachine;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

public class ReelScroller {
    private int[] symbols;
    private int symbolCount;

    private float offset;
    private float speed;

    /**
     * +1 while speeding up, -1 while slowing down; speed changes by maxSpeed/60 per frame in that
     * direction.
     */
    private int direction;
    private boolean spinning;

    private int currentIndex;
    private int targetIndex;

    private float stopOffset;        // speed held once the slowdown threshold is reached
    /**
     * -1 means not yet recorded; once set it is the distance covered while accelerating, which
     * deceleration is expected to cover again.
     */
    private float brakeDistance;
    /**
     * Float.MAX_VALUE marks the countdown as inactive.
     */
    private float settleTimer;
    private float settleTarget;      // where to land
    private float homeOffset;
    private float delayTimer;
    private float settleDelay;

    private static float maxSpeed;
    private static float slowdownDistance;
    private static float symbolHeight;

    public ReelScroller(float symbolH){
        // Static, so each new reel overwrites the height used by every reel.
        symbolHeight = symbolH;
    }

    /**
     * Looks the argument up as a symbol value, using its last occurrence i, and returns -((len -
     * i) % n + 1) % n heights; with 5 symbols, i = 1 gives 0, i = 0 gives -h and i = 4 gives -2h.
     * A value not present gives 0.
     */
    private float symbolOffset(int pSymbol){
        for(int i = symbols.length - 1; i >= 0; i --){
            int symbol = symbols[i];
            if(pSymbol != symbol){
                continue;
            }

            int d = symbols.length - i;
            d = d % symbolCount;
            d = d + 1;
            d = d % symbolCount;
            
            float o = - d * symbolHeight;
            
            return o;
        }
        
        return 0;
    }

    public static void initScale(){
        maxSpeed = 1450f * RGame.SCALE_FACTOR * 1.25f;
        slowdownDistance = 1600f * RGame.SCALE_FACTOR;
    }

    public boolean isStopped(){
        return !spinning;
    }

    public void setSymbols(int... intSymbols){
        symbolCount = intSymbols.length;
        symbols = new int[symbolCount];
        for(int i = 0; i < symbolCount; i ++){
            this.symbols[i] = intSymbols[i];
        }

        currentIndex = 1;
        offset = homeOffset = symbolOffset(currentIndex);
    }

    /**
     * The delta argument is not used: each call advances by a fixed 1/60 s, so motion follows the
     * call rate. Returns true only on the call where the reel comes to rest.
     */
    public boolean update(float delta){
        if(spinning == false){
            return false;
        }
        if (delayTimer > 0f) {
            delayTimer -= 0.016666668f;
            return false;
        }

        // At scale 1 this adds about 30.2 per frame, so the first value reaching 1600 is just over
        // 1600 and becomes the held speed.
        speed = speed + direction * maxSpeed * 0.016666668f;

        // Check for entering braking zone:
        if(speed >= slowdownDistance){
            //mark the start of braking once:
            if(stopOffset < 0f){
                stopOffset = speed;
            }
            speed = stopOffset;

            //mark the start of settle:
            if(brakeDistance < 0f){
                brakeDistance = Math.abs(offset - homeOffset);
                settleTimer = settleDelay;
            }
        }

        // Reached only after direction turns to -1, since speed otherwise only grows.
        if(speed <= 0){
            speed = 0; 
            spinning = false; 
            currentIndex = targetIndex;
            return true;
        }

        offset =  offset - speed * 0.016666668f;

        // Update settle timer target: 
        if(settleTimer <= settleDelay && settleTimer > 0f){
            settleTimer -= 0.016666668f;

            if(settleTimer <= 0f){
                float reelH = symbolCount * symbolHeight;

                float extraScroll = Math.abs(offset);
                // The two whole-turn counts plus two extra turns place the target at or below the
                // current offset, so the reel only has to keep moving down. Example with 5 symbols
                // of 100: offset -1730 and brakeDistance 800 give 3 + 1 + 2 = 6, so target =
                // symbolOffset - 3000 + 800.
                int totalSymbols = (int)(extraScroll / reelH) + (int)(brakeDistance / reelH) + 2;

                // Adding brakeDistance lets the deceleration distance carry the reel from here
                // onto the symbol's offset.
                settleTarget = symbolOffset(targetIndex) - reelH * totalSymbols + brakeDistance;
            }
        }

        // Check for reaching settle target:
        if(settleTimer <= 0f){
            if(offset <= settleTarget){
                offset = settleTarget;
                speed = stopOffset;
                direction = -1;
                // Deactivates both settle checks so the snap happens once.
                settleTimer = Float.MAX_VALUE;
            }
        }

        return false;
    }

    public void randomizeStart(){
        currentIndex = MathUtils.random(symbolCount - 1);
        offset = homeOffset = symbolOffset(currentIndex);
    }

    public void draw(SlotMachine pMachine, GLState pGLState, Camera pCamera){
        // Java's % keeps the sign, so for offset -250 with 5 symbols of 100: h4 = -2, floatH4 =
        // -50, and the indices drawn are 2, 3, 4, 0, 1 after wrapping.
        float h4Offset = offset % (symbolCount * symbolHeight);
        int h4 = (int)(h4Offset / symbolHeight);
        float floatH4 = h4Offset % symbolHeight;
        pGLState.translateModelViewGLMatrixf(0, -floatH4 - symbolHeight * 1.5f, 0);

        for(int i = 0; i < 5; i ++){
            int idxH4 = (h4 + i - 1) % symbolCount;
            idxH4 = idxH4 < 0 ? idxH4 + symbolCount : idxH4;
            pMachine.drawSymbol(symbols[idxH4], pGLState, pCamera);
            pGLState.translateModelViewGLMatrixf(0, symbolHeight, 0);
        }

        // Undoes the net translation of the loop and the first shift, leaving the model-view
        // matrix as it was.
        pGLState.translateModelViewGLMatrixf(0, -5 * symbolHeight + floatH4 + symbolHeight * 1.5f, 0);
    }
    
    public void stop(){
        spinning = false;
    }

    public void start(int pResult, float pDelayTimer, float pSettleTimer){
        // A start while spinning is ignored.
        if(isStopped() == false){
            return;
        }
        
        delayTimer = pDelayTimer;
        settleDelay = pSettleTimer;
        targetIndex = pResult;

        speed = 0;
        spinning = true;
        direction = 1;
        // The -1 sentinels let update record the brake point and held speed only once per spin.
        brakeDistance = -1f;
        settleTimer = Float.MAX_VALUE;
        offset = homeOffset = symbolOffset(currentIndex);
        stopOffset = -1f;
    }
}
