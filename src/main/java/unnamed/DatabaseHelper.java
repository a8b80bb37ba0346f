/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the database is first created, it
 * builds the schema by running each statement of the asset script dbmaster/create.sql in file
 * order, as split by SqlScriptReader. onUpgrade does nothing, so a version change leaves the
 * existing tables as they are.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper 
{

	private Context context;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) 
	{
		super(context, name, factory, version);
		this.context=context;
	}

	/**
	 * The asset is read through the Context kept by the constructor, so executeScript needs that
	 * constructor to have run with a non-null context.
	 */
	protected void executeScript(String fileName, SQLiteDatabase db) throws IOException {
		List<String> statements;

		statements = SqlScriptReader.readStatementsFromAsset("dbmaster/"+fileName, context.getAssets());

		for (String statement : statements) {
			try {
				db.execSQL(statement);
			} catch (Exception e) {
				// a failing statement does not stop the rest of the script
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try {
			// An IOException while reading the asset is printed and swallowed, so onCreate still
			// returns normally.
			executeScript("create.sql", db);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// no upgrade steps are performed
	}

}
