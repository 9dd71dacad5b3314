/*
 * Draws the sign-in and registration form from AuthViewModel's single state and sends every edit
 * and tap back to it. Both modes share the same fields; register mode only adds the name field and
 * changes the labels. When the view model reports success, a LaunchedEffect pops this screen. By
 * then the repository has already stored the user, so the screen underneath sees the signed-in
 * state through its own flows.
 */
package com.cyrerel.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.theme.ErrorRed

/** Sign in, or register with a name too; returns to where it was opened once it succeeds. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(navController: NavController, viewModel: AuthViewModel = hiltViewModel()) {
    // Recomposes on each new state object the view model publishes.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on success, so the pop runs once when it turns true rather than on every
    // recomposition; the view model never sets it back to false.
    LaunchedEffect(uiState.success) {
        if (uiState.success) navController.popBackStack()
    }
    // One title for the bar and the submit button, so both follow the mode.
    val title = if (uiState.isRegister) "注册" else "登录"
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Shows only what the view model holds; typing goes through updateUsername, which also
            // clears any shown error.
            OutlinedTextField(
                value = uiState.username,
                onValueChange = viewModel::updateUsername,
                label = { Text("用户名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = uiState.password,
                onValueChange = viewModel::updatePassword,
                label = { Text("密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            if (uiState.isRegister) {
                OutlinedTextField(
                    value = uiState.name,
                    onValueChange = viewModel::updateName,
                    label = { Text("昵称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The text is the repository's failure message, such as the server's error or "HTTP
            // 500".
            uiState.error?.let { Text(it, color = ErrorRed) }
            // While a request runs, the button is replaced, so a second submit can't be sent until
            // this one ends.
            if (uiState.isLoading) {
                CircularProgressIndicator()
            } else {
                Button(onClick = viewModel::submit, modifier = Modifier.fillMaxWidth()) { Text(title) }
            }
            // Switching mode keeps the typed username and password.
            TextButton(onClick = viewModel::toggleMode) {
                Text(if (uiState.isRegister) "已有账号？登录" else "没有账号？注册")
            }
        }
    }
}
