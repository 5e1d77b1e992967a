/*
 * Application subclass with an empty body; it adds nothing to the platform Application.
 */
package hu.alrovo;

import android.app.Application;

public class AlroVo extends Application {

}
