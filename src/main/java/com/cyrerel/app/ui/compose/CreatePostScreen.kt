/*
 * Provides the compose screen where a user writes a title and body and publishes them as a post.
 * Every field reads from CreatePostViewModel's state, and every edit and the publish tap go back
 * to it. When the state reports success, the screen hands the POST_CREATED key to
 * navController.leaveResult. The home screen watches that key and reloads its timeline.
 */
package com.cyrerel.app.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.components.leaveResult
import com.cyrerel.app.ui.home.POST_CREATED
import com.cyrerel.app.ui.theme.ErrorRed

/**
 * Stateless apart from collecting uiState. All text and flags come from the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatePostScreen(navController: NavController, viewModel: CreatePostViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // The effect is keyed on postSuccess, so it fires once when the flag turns true rather than on
    // every recomposition.
    LaunchedEffect(uiState.postSuccess) {
        // HomeScreen listens for POST_CREATED with BackResultEffect and refreshes on it. The
        // "true" string is only what this call sends.
        if (uiState.postSuccess) navController.leaveResult(POST_CREATED, "true")
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("写帖子") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "back")
                    }
                },
                actions = {
                    if (uiState.isLoading) {
                        // While a submit is running, the spinner takes the button's place, so a
                        // second publish tap is not possible.
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        // submitPost takes no arguments. It works from the title and content
                        // already held in the view model's state.
                        TextButton(onClick = viewModel::submitPost) { Text("发布") }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each keystroke goes to updateTitle, and the field shows whatever value comes back in
            // uiState.
            OutlinedTextField(
                value = uiState.title,
                onValueChange = viewModel::updateTitle,
                label = { Text("标题") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // minLines only sets the starting height. The field grows with longer content.
            OutlinedTextField(
                value = uiState.content,
                onValueChange = viewModel::updateContent,
                label = { Text("内容") },
                minLines = 6,
                modifier = Modifier.fillMaxWidth()
            )
            // Any error from the view model is shown under the fields and the input is kept.
            uiState.error?.let { Text(it, color = ErrorRed) }
        }
    }
}
