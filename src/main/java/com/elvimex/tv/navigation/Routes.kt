/*
 * Holds each route name as a compile-time string constant, so every reference to a destination
 * uses one shared spelling instead of a repeated literal.
 */
package com.elvimex.tv.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN  = "login"
    const val SIGNUP = "signup"
    const val FORGOT_PASSWORD = "forgot_password"
    const val HOME_LOGIN = "home_login"
    const val HOME   = "home"
    const val SERIES = "series"
    const val MOVIES = "movies"
    const val LIVE_TV = "live_tv"
    const val RADIO = "radio"
    const val SETTINGS = "settings"
    const val MOVIE_PLAYER = "movie_player"
}
