/*
 * Keeps OkHttp's cookies in a list that is loaded once from SharedPreferences and rewritten in
 * full after each change, with expired cookies dropped on every write. The public methods are
 * synchronized because OkHttp may call the jar from several threads.
 */
package io.github.lorvovik.emuhelper.di

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Cookie jar that keeps its cookies (the archive sign-in session among them) in SharedPreferences,
 * so they survive a restart. Expired cookies are dropped.
 */
class PersistentCookieJar(context: Context) : CookieJar {
    private val prefs = context.getSharedPreferences("emuhelper_cookies", Context.MODE_PRIVATE)
    /**
     * Each saved line holds the domain, a tab, then the cookie's text form, which is parsed back
     * against an https URL on that domain. Lines that fail to parse are skipped.
     */
    private val cookies: MutableList<Cookie> = prefs.getStringSet(KEY, emptySet()).orEmpty()
        .mapNotNull { line -> Cookie.parse("https://${line.substringBefore('\t')}/".toHttpUrl(), line.substringAfter('\t')) }
        .toMutableList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            // A cookie with the same name, domain and path replaces the old copy. An expired
            // cookie sent to delete one removes the old copy here and is then dropped by persist.
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies += cookie
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Writes only when something has expired, not on every request.
        if (cookies.removeAll { it.expiresAt < System.currentTimeMillis() }) persist()
        return cookies.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() {
        cookies.clear()
        persist()
    }

    @Synchronized
    fun hasCookiesFor(host: String): Boolean = cookies.any {
        it.expiresAt >= System.currentTimeMillis() &&
            (host == it.domain || (!it.hostOnly && host.endsWith(".${it.domain}")))
    }

    private fun persist() {
        cookies.removeAll { it.expiresAt < System.currentTimeMillis() }
        prefs.edit().putStringSet(KEY, cookies.map { "${it.domain}\t$it" }.toSet()).apply()
    }

    private companion object {
        const val KEY = "cookies"
    }
}
