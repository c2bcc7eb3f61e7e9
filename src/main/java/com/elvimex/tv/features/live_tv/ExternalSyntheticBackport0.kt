/*
 * Declares an internal class that has no members.
 */
package com.elvimex.tv.features.live_tv

internal class ExternalSyntheticBackport0 {

}
