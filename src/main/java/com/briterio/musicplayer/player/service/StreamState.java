/*
 * The three playback states that a PlayerState can report.
 */
package com.briterio.musicplayer.player.service;

public enum StreamState
{
    None, Playing, Paused
}
