/*
 * Tests the authenticator screen: adding accounts by hand and by otpauth link, deleting accounts
 * and the PIN lock. It also checks TotpUtils and AuthenticatorAccount against the RFC 6238 test
 * vectors. Before each test, the key store is installed and the screen is reached through the
 * profile tab, so every UI test starts on the add form.
 */
package com.cyrerel.app

import com.cyrerel.app.ui.authenticator.AuthenticatorAccount
import com.cyrerel.app.ui.authenticator.OtpauthData
import com.cyrerel.app.ui.authenticator.TotpUtils
import com.cyrerel.stubs.FakeAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticatorTest {
    private val site = Site()
    private lateinit var screen: Screen

    @Before
    fun openTheAuthenticator() {
        // Installed before the activity starts, as in the app start test.
        FakeAndroidKeyStore.install()
        screen = Screen()
        screen.click("我的")
        screen.click("身份验证器")
        screen.waitFor("发行方")
    }

    @After
    fun stopSite() = site.stop()

    private fun add(issuer: String, account: String, secret: String) {
        screen.type("发行方", issuer)
        screen.type("账户名", account)
        screen.type("密钥", secret)
        screen.click("添加")
    }

    /**
     * Keeps only texts that are exactly the given number of digits, so each account on screen adds
     * one code; with digits 6, "123456" counts but "1234567" and "2条讨论" do not.
     */
    private fun codes(digits: Int) = screen.texts().filter { it.matches(Regex("\\d{$digits}")) }

    @Test
    fun accountsAddedByHandAreSortedWithLiveCodesAndDelete() {
        add("Zeta", "z@example.com", "JBFHX9CSUMMI2IFV")
        add("Alpha", "a@example.com", "GEZDGNBVGY3TQOJQ")
        screen.waitFor("Alpha")
        val texts = screen.texts()
        // The accounts are expected sorted by issuer, so Alpha comes before Zeta even though Zeta
        // was added first.
        assertTrue(texts.indexOf("Alpha") < texts.indexOf("Zeta"))
        // Each account shows one six-digit code.
        assertEquals(2, codes(6).size)

        // Each account's delete control is labelled by its description, "删除" followed by the
        // issuer.
        screen.click("删除 Zeta")
        screen.waitUntil("Zeta gone") { !screen.has("Zeta") }
        assertTrue(screen.has("Alpha"))
    }

    @Test
    fun anOtpauthUriAddsItsAccountAndAnythingElseIsRefused() {
        // The link has a valid secret but an https scheme, which is refused.
        screen.type("otpauth:// 链接", "https://example.com/?secret=JBFHX9CSUMMI2IFV")
        screen.click("导入")
        screen.waitFor("不是有效的 otpauth 链接")

        screen.type("otpauth:// 链接", "otpauth://totp/GitHub:me?secret=JBFHX9CSUMMI2IFV&issuer=GitHub&digits=8&period=60")
        screen.click("导入")
        screen.waitFor("GitHub")
        assertTrue(screen.has("me"))
        // digits=8 in the link gives one eight-digit code; period=60 is checked on the parsed
        // account further down.
        assertEquals(1, codes(8).size)
    }

    @Test
    fun aPinLocksTheScreenOnReopeningAndOnlyTheRightOneUnlocks() {
        screen.type("新PIN", "1234")
        screen.click("设置PIN")
        screen.waitFor("移除PIN")
        screen.click("back")
        screen.click("身份验证器")
        // Leaving and reopening the screen with a PIN set shows the unlock form instead of the add
        // form.
        screen.waitFor("解锁")
        assertFalse(screen.has("发行方"))

        screen.type("PIN", "0000")
        screen.click("解锁")
        // A wrong PIN shows an error and keeps the screen locked; the correct one then opens it,
        // so 移除PIN can be clicked.
        screen.waitFor("PIN错误")
        screen.type("PIN", "1234")
        screen.click("解锁")
        screen.click("移除PIN")
        screen.click("back")
        screen.click("身份验证器")
        screen.waitFor("发行方")
    }

    /** RFC 6238's vectors: the SHA-1 secret is the ASCII "12345678901234567890", the SHA-256 one "1234…9012". */
    @Test
    fun totpMatchesRfc6238AndTheUrisDigitsAndPeriodCarryOver() {
        val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
        // The counter is the Unix time divided by 30, rounded down: 59/30 = 1, 1111111109/30 =
        // 37037036 and 2000000000/30 = 66666666.
        assertEquals("94287082", TotpUtils.generateCodeForCounter(secret, 59L / 30, 8, "SHA1"))
        assertEquals("07081804", TotpUtils.generateCodeForCounter(secret, 1111111109L / 30, 8, "SHA1"))
        assertEquals("69279037", TotpUtils.generateCodeForCounter(secret, 2000000000L / 30, 8, "SHA1"))
        val account = AuthenticatorAccount(secret = secret, digits = 8)
        // The time is in milliseconds: 1111111111000 ms is second 1111111111, and 1111111111/30
        // gives counter 37037037.
        assertEquals("14050471", account.generateCode(1111111111_000L))
        // At 90 s the time is exactly on a period boundary, so all 30 seconds remain; at 89.999 s
        // the time is 29 s into the 60–90 s period, so 1 remains.
        assertEquals(30, account.remainingSeconds(90_000L))
        assertEquals(1, account.remainingSeconds(89_999L))
        assertEquals(8, account.currentCode().length)
        // The SHA-256 vector uses a longer secret, built by appending base32 characters to the
        // SHA-1 one.
        val sha256 = AuthenticatorAccount(secret = secret + "GEZDGNBVGY3TQOJQGEZA", algorithm = "SHA256", digits = 8)
        assertEquals("46119246", sha256.generateCode(59_000L))

        // The label "Acme:bob" is split into issuer and account name, and digits and period are
        // carried into the account.
        val parsed = OtpauthData.parse("otpauth://totp/Acme:bob?secret=$secret&digits=8&period=60")!!.toAccount()
        assertEquals(listOf("Acme", "bob", 8, 60L), listOf(parsed.issuer, parsed.accountName, parsed.digits, parsed.period))
        // A link without a secret parses to null, and so does one of the hotp type.
        assertNull(OtpauthData.parse("otpauth://totp/Acme:bob?issuer=Acme"))
        assertNull(OtpauthData.parse("otpauth://hotp/Acme:bob?secret=$secret"))
    }
}
