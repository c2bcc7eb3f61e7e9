/*
 * Holds a channel's name, its logo and the URL that playback streams.
 */
package com.elvimex.tv.features.radio

data class RadioChannel(val name: String, val logo: String, val url: String)
