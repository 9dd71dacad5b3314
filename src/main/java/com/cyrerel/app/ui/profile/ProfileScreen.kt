/*
 * Shows either the signed-in user's own profile with app settings, or another user's profile when
 * a username is given. ProfileScreen collects three flows from ProfileViewModel: the profile
 * state, login status and dark mode. It asks for a load whenever the username or login status
 * changes. The own-profile view adds a dark mode switch, the authenticator screen and sign out,
 * whatever the load result.
 */
package com.cyrerel.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.TextSecondary

/**
 * The signed-in user's own profile when username is null (with sign out and the settings), or
 * the profile of the user it names.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavController,
    username: String? = null,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // This starts as false before the flow emits, so the first frame of the own profile can
    // briefly show the sign-in button.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState(initial = false)
    val isDarkMode by viewModel.isDarkMode.collectAsState(initial = false)
    // Keyed on both values, so signing in while on this screen triggers a fresh load. The own
    // profile (null username) is not loaded while signed out.
    LaunchedEffect(username, isLoggedIn) {
        if (username != null || isLoggedIn) viewModel.load(username)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (username == null) "我的" else "@$username") },
                navigationIcon = {
                    if (username != null) {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "back")
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val user = uiState.user
            when {
                // Branch order matters. Signed out wins first, then a loaded user is shown even if
                // a reload is running, then the spinner, then the error.
                username == null && !isLoggedIn ->
                    Button(onClick = { navController.navigate("auth") }, modifier = Modifier.fillMaxWidth()) {
                        Text("登录 / 注册")
                    }
                user != null -> {
                    Text(user.name, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("@${user.username}", color = TextSecondary)
                    // bio may be null or empty, and in either case the line is omitted.
                    if (!user.bio.isNullOrEmpty()) Text(user.bio)
                    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                        Text("帖子 ${user.postCount}")
                        Text("粉丝 ${user.followerCount}")
                        Text("关注 ${user.followingCount}")
                    }
                }
                uiState.isLoading -> CircularProgressIndicator()
                // The ?: is still needed because uiState is a delegated local, so the null check
                // does not smart-cast uiState.error.
                uiState.error != null -> Text(uiState.error ?: "", color = ErrorRed)
            }
            // Settings appear only on the own profile, whether or not the user is signed in.
            if (username == null) {
                Spacer(Modifier.padding(4.dp))
                // The whole row handles the tap. The Switch gets a null onCheckedChange, so one
                // tap toggles once.
                Row(
                    modifier = Modifier.fillMaxWidth().toggleable(isDarkMode, onValueChange = viewModel::setDarkMode),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("深色模式", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
                    Switch(checked = isDarkMode, onCheckedChange = null)
                }
                // The authenticator screen stays reachable while signed out.
                OutlinedButton(onClick = { navController.navigate("authenticator") }, modifier = Modifier.fillMaxWidth()) {
                    Text("身份验证器")
                }
                // Sign out is shown only when the login flow reports a signed-in user.
                if (isLoggedIn) {
                    OutlinedButton(onClick = viewModel::logout, modifier = Modifier.fillMaxWidth()) { Text("退出登录") }
                }
            }
        }
    }
}
