/*
 * Works in two phases across launches. setup installs the handler. On a crash, the handler writes
 * one errlog row, sets the isBugReport flag in the userSetting preferences, and then passes the
 * crash on. Later, bugreport reads that flag and offers a dialog. Either button clears the flag,
 * and the positive one gathers every stored errlog row into plain text for a share chooser. No
 * rows are deleted here, so each report carries the whole history.
 */
package taldabex.Object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import taldabex.Activity.R;
import taldabex.DbMgr.SQLiteDML;
import taldabex.Xml.LiteVariable;

/**
 * Records an uncaught exception as an errlog row and offers to send the rows at the next start.
 * There is no report server: the rows go to an ACTION_SEND chooser.
 */
public class ErrorReporte implements Thread.UncaughtExceptionHandler {

	private static final String KEY_PENDING = "isBugReport";

	private Context m_context;
	/**
	 * The previous handler is kept so the crash still reaches its earlier handling after it has
	 * been recorded.
	 */
	private Thread.UncaughtExceptionHandler m_previous;

	private ErrorReporte(Context context, Thread.UncaughtExceptionHandler previous) {
		m_context = context;
		m_previous = previous;
	}

	// 例外ハンドラの登録（登録済みなら何もしない）
	public static void setup(Context context) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The instance check stops the handler from chaining to itself when setup runs again,
		// which would record every crash twice.
		if (previous instanceof ErrorReporte) return;
		// The application context is held because this handler lives beyond any activity that
		// called setup.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReporte(context.getApplicationContext(), previous));
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// 最上位のフレームから記録
			Record rec = new Record(EdErrLog.values());
			rec.put(EdErrLog.DATE.getNm(), rec.getnow());
			// A throwable can carry an empty stack trace; in that case the class and method
			// columns stay unset.
			if (ex.getStackTrace().length > 0) {
				StackTraceElement top = ex.getStackTrace()[0];
				rec.put(EdErrLog.CLASS.getNm(), top.getClassName());
				rec.put(EdErrLog.METHOD.getNm(), top.getMethodName());
			}
			// toString gives the exception class followed by its message, for example
			// "java.lang.IllegalStateException: x".
			rec.put(EdErrLog.MSG.getNm(), ex.toString());
			new SQLiteDML(m_context).update(rec);
			// The flag is stored as text, and bugreport parses it back with Boolean.valueOf.
			userSetting(m_context).write(KEY_PENDING, "true");
		} catch (Exception e) {
			// 記録できなくても元のハンドラへ渡す
		}
		// This runs even when recording failed, so the crash is never swallowed here.
		if (m_previous != null) m_previous.uncaughtException(thread, ex);
	}

	private static LiteVariable userSetting(Context context) {
		return new LiteVariable(context.getSharedPreferences("userSetting", Context.MODE_PRIVATE));
	}

	// 記録があればレポート送信を確認
	public static void bugreport(final Context context) {
		final LiteVariable lvar = userSetting(context);
		// Boolean.valueOf is true only for "true" in any case, so a missing key, which defaults to
		// "false", or any other text skips the dialog.
		if (!Boolean.valueOf(lvar.read(KEY_PENDING, "false"))) return;

		new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.dialog_bug_report)
		.setMessage(R.string.dialog_bug_report_message)
		.setPositiveButton(R.string.bt_bug_report_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The flag is cleared first, so the dialog is not offered again for the same
				// crashes even if sending fails.
				lvar.write(KEY_PENDING, "false");
				StringBuilder text = new StringBuilder();
				for (Record rec : new SQLiteDML(context).selectAll(EdErrLog.values()).get()) {
					// Each row becomes two lines: "date Class#method", then the message.
					text.append(rec.get(EdErrLog.DATE.getNm())).append(" ")
						.append(rec.get(EdErrLog.CLASS.getNm())).append("#")
						.append(rec.get(EdErrLog.METHOD.getNm())).append("\n")
						.append(rec.get(EdErrLog.MSG.getNm())).append("\n");
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text.toString());
				// The chooser reuses the dialog's title string.
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialog_bug_report)));
			}
		})
		.setNegativeButton(R.string.bt_bug_report_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				lvar.write(KEY_PENDING, "false");
			}
		})
		.show();
	}
}
