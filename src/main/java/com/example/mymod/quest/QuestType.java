/*
 * Lists the ten quest kinds; parseQuest matches the "type" value against these names.
 */
package com.example.mymod.quest;

public enum QuestType {
    GATHER,
    KILL,
    EXPLORE,
    CLEAR,
    HUNT,
    DELIVERY,
    ESCORT,
    CONSTRUCTION,
    INVESTIGATION,
    DIALOGUE
}
