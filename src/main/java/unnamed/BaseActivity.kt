package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * The one base activity of the app's screens, named `A2`, `ActivityHolder` and `CoreManager` in
 * some callers. Each screen wraps its own locale in attachBaseContext.
 */
open class BaseActivity : AppCompatActivity()
