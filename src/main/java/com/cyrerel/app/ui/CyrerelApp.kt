/*
 * Builds the whole UI: a Scaffold whose bottom bar appears only on the four top-level tab routes,
 * and a NavHost that maps every route to its screen. Screens receive the shared NavController and
 * move by route string, so each string the screens pass to navigate must match a pattern declared
 * here. The app opens on the hot tab, not on home.
 */
package com.cyrerel.app.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cyrerel.app.ui.auth.AuthScreen
import com.cyrerel.app.ui.authenticator.AuthenticatorScreen
import com.cyrerel.app.ui.compose.CreatePostScreen
import com.cyrerel.app.ui.home.HomeScreen
import com.cyrerel.app.ui.home.HotSearchScreen
import com.cyrerel.app.ui.post.PostDetailScreen
import com.cyrerel.app.ui.profile.ProfileScreen
import com.cyrerel.app.ui.search.SearchScreen
import com.cyrerel.app.ui.theme.CyrerelTheme

/**
 * route must equal one of the NavHost routes below; it is both the target the bar navigates to and
 * how the current tab is recognised.
 */
private class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * The order of this list is the order of the items in the bar.
 */
private val tabs = listOf(
    Tab("home", "首页", Icons.Default.Home),
    Tab("hot", "热搜", Icons.Default.LocalFireDepartment),
    Tab("search", "搜索", Icons.Default.Search),
    Tab("profile", "我的", Icons.Default.Person)
)

/** The app's root: the theme, a bottom bar for the top-level screens, and the navigation graph. */
@Composable
fun CyrerelApp() {
    CyrerelTheme {
        val navController = rememberNavController()
        // Read as state, so every navigation recomposes the bar with the new route.
        val backStackEntry by navController.currentBackStackEntryAsState()
        // For screens with arguments this is the pattern, e.g. "post/{postId}", not the filled-in
        // id, so it never matches a tab and the bar hides.
        val route = backStackEntry?.destination?.route
        // Zero insets stop the Scaffold from adding system-bar padding itself, so the padding
        // handed to the NavHost covers only the bar this Scaffold draws.
        Scaffold(
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            bottomBar = {
                if (tabs.any { it.route == route }) {
                    NavigationBar {
                        tabs.forEach { tab ->
                            NavigationBarItem(
                                selected = route == tab.route,
                                onClick = {
                                    navController.navigate(tab.route) {
                                        // Pops back to the start destination, hot, and saves the
                                        // state of what was popped. Tabs therefore never pile up
                                        // on each other, and back from any tab returns to hot.
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        // Tapping the tab already shown doesn't push a second copy
                                        // of it.
                                        launchSingleTop = true
                                        // Returning to a tab brings back the stack and state saved
                                        // when it was left.
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = null) },
                                label = { Text(tab.label) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            NavHost(navController, startDestination = "hot", modifier = Modifier.padding(padding)) {
                composable("home") { HomeScreen(navController) }
                composable("hot") { HotSearchScreen(navController) }
                composable("search") { SearchScreen(navController) }
                // A missing argument becomes an empty id rather than a crash.
                composable("post/{postId}") { PostDetailScreen(it.arguments?.getString("postId").orEmpty(), navController) }
                composable("auth") { AuthScreen(navController) }
                composable("create") { CreatePostScreen(navController) }
                composable("authenticator") { AuthenticatorScreen(navController) }
                composable("profile") { ProfileScreen(navController) }
                // Only "profile" is a tab, so the bottom bar hides on this route, which passes the
                // username from the path.
                composable("user/{username}") { ProfileScreen(navController, it.arguments?.getString("username")) }
            }
        }
    }
}
