/*
 * Shows a post search: a query field, an error line, and below it a spinner, an empty-result
 * message or the result list. Everything is drawn from SearchViewModel's uiState, and every edit,
 * search, like and page request goes back to that view model. Searches run only when the
 * keyboard's search key is pressed, or again when a deleted-post result comes back to this screen.
 */
package com.cyrerel.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.components.BackResultEffect
import com.cyrerel.app.ui.components.PostList
import com.cyrerel.app.ui.post.DELETED_POST_ID
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.TextTertiary

@Composable
fun SearchScreen(navController: NavController, viewModel: SearchViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Runs the search again with the current query when the DELETED_POST_ID result arrives, so a
    // post deleted from a detail screen drops out of these results.
    BackResultEffect(navController, DELETED_POST_ID) { viewModel.search(uiState.query) }
    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = uiState.query,
            onValueChange = viewModel::updateQuery,
            placeholder = { Text("搜索帖子") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.search(uiState.query) }),
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
        // The error line sits above the results box, so it can be shown together with whatever
        // results are already listed.
        uiState.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(horizontal = 16.dp)) }
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                // The spinner replaces the list only while nothing has been found yet; once
                // results exist, further loading shows inside PostList through isLoadingMore.
                uiState.isSearching && uiState.results.isEmpty() ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                // Needs hasSearched, so the empty message stays hidden before the first search;
                // with an error present the else branch shows an empty list under the error line
                // instead.
                uiState.results.isEmpty() && uiState.hasSearched && uiState.error == null ->
                    Text("没有找到相关帖子", color = TextTertiary, modifier = Modifier.align(Alignment.Center))
                else -> PostList(
                    posts = uiState.results,
                    navController = navController,
                    isLoadingMore = uiState.isSearching,
                    onLike = viewModel::likePost,
                    onLoadMore = viewModel::loadMore
                )
            }
        }
    }
}
