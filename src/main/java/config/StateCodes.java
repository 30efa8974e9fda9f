/*
 * Integer codes for states, types, flags and steps. Several state names share a value, so a switch
 * statement cannot hold both names of a pair as separate case labels.
 */
package config;

public interface StateCodes {

    int stateDone = 6;
    int stateFailed = 7;
    int stateSkipped = 8;
    int stateNone = -1;
    int stateIdle = 0;
    int stateStart = 1;
    int stateRun = 2;
    int statePause = 3;
    int stateResume = 4;
    int stateWait = 5;
    int stateReady = 6; // same as Done
    int stateBusy = 7; // same as Failed
    int stateEnd = 8; // same as Skipped
    int stateSave = 9;
    int stateLoad = 10;
    int stateExit = 11;
    int typeNone = 0;
    int typeA = 0x01;
    int typeB = 0x02;
    int typeC = 0x03;
    int typeD = 0x04;
    int typeUnknown = -1;
    int baseValue = 100;
    int flagOff = 0;
    int flagOn = 1;
    int flagTwo = 2;
    int stepThree = 3;
    int stepFour = 4;
    int stepFive = 5;
}
