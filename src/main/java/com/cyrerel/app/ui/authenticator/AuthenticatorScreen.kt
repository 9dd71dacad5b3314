package com.cyrerel.app.ui.authenticator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.Purple500
import com.cyrerel.app.ui.theme.TextSecondary

/** TOTP accounts with their live codes; behind the PIN when one is set. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthenticatorScreen(navController: NavController, viewModel: AuthenticatorViewModel = hiltViewModel()) {
    val accounts by viewModel.accounts.collectAsState()
    val now by viewModel.currentTime.collectAsState()
    val isLocked by viewModel.isLocked.collectAsState()
    val pinEnabled by viewModel.pinEnabled.collectAsState()
    // One message line serves every error on the screen; each successful action clears it.
    var message by remember { mutableStateOf<String?>(null) }
    // The same pin state backs both the unlock field and the new-PIN field. Only one of them is
    // ever shown at a time, and both buttons empty it after use.
    var pin by remember { mutableStateOf("") }
    var issuer by remember { mutableStateOf("") }
    var accountName by remember { mutableStateOf("") }
    var secret by remember { mutableStateOf("") }
    var uri by remember { mutableStateOf("") }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("身份验证器") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "back")
                    }
                },
                actions = {
                    if (pinEnabled && !isLocked) {
                        // Shown only while a PIN exists to unlock with again and the screen is
                        // open.
                        IconButton(onClick = viewModel::lock) { Icon(Icons.Default.Lock, contentDescription = "锁定") }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            message?.let { Text(it, color = ErrorRed) }
            // While locked, only the PIN field and its button are drawn.
            if (isLocked) {
                OutlinedTextField(pin, { pin = it }, label = { Text("PIN") }, visualTransformation = PasswordVisualTransformation())
                Button(onClick = {
                    if (viewModel.verifyPin(pin)) {
                        viewModel.unlock()
                        message = null
                    } else {
                        message = "PIN错误"
                    }
                    pin = ""
                }) { Text("解锁") }
                // Leaves the Column's content lambda early, so the accounts and forms below are
                // not composed while locked.
                return@Column
            }
            accounts.forEach { account ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(account.issuer, fontWeight = FontWeight.SemiBold)
                        Text(account.accountName, color = TextSecondary, fontSize = 13.sp)
                        // The code and the seconds left are both worked out from the same now, so
                        // they stay in step with each other.
                        Text(account.generateCode(now), color = Purple500, fontSize = 24.sp, fontFamily = FontFamily.Monospace)
                    }
                    Text("${account.remainingSeconds(now)}s", color = TextSecondary)
                    // Deletes at once with no confirmation; the row disappears when the accounts
                    // flow emits without it.
                    IconButton(onClick = { viewModel.deleteAccount(account.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "删除 ${account.issuer}")
                    }
                }
                HorizontalDivider()
            }
            OutlinedTextField(issuer, { issuer = it }, label = { Text("发行方") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(accountName, { accountName = it }, label = { Text("账户名") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(secret, { secret = it }, label = { Text("密钥") }, modifier = Modifier.fillMaxWidth())
            Button(onClick = {
                // A secret that isn't Base32 could make no code, so it is refused here.
                if (runCatching { TotpUtils.decodeBase32(secret) }.getOrNull()?.isNotEmpty() == true) {
                    // The check ran on the untrimmed secret; decodeBase32 drops spaces, so
                    // surrounding spaces pass the check and are then trimmed before storing.
                    viewModel.addAccount(issuer.trim(), accountName.trim(), secret.trim())
                    // Fields are cleared only on success, so a rejected entry stays for editing.
                    issuer = ""; accountName = ""; secret = ""; message = null
                } else {
                    message = "密钥无效"
                }
            }) { Text("添加") }
            OutlinedTextField(uri, { uri = it }, label = { Text("otpauth:// 链接") }, modifier = Modifier.fillMaxWidth())
            Button(onClick = {
                val data = OtpauthData.parse(uri)
                if (data != null) {
                    viewModel.addAccountFromOtpauth(data)
                    uri = ""; message = null
                } else {
                    message = "不是有效的 otpauth 链接"
                }
            }) { Text("导入") }
            // With a PIN set, this screen only offers to remove it, not to change it.
            if (pinEnabled) {
                OutlinedButton(onClick = viewModel::removePin) { Text("移除PIN") }
            } else {
                // A blank entry is ignored, and the field is emptied either way.
                OutlinedTextField(pin, { pin = it }, label = { Text("新PIN") }, visualTransformation = PasswordVisualTransformation())
                OutlinedButton(onClick = {
                    if (pin.isNotBlank()) viewModel.setPin(pin)
                    pin = ""
                }) { Text("设置PIN") }
            }
        }
    }
}
