/*
 * Wraps the writable SQLite database that holds mind-map trees (table mindmap) and their nodes
 * (table nodes). Each INSERT and UPDATE is built as SQL text, with strings either escaped into it
 * or bound as arguments. open() must run first, because all database work goes through the field
 * it sets, and close() releases that field. New row ids come from nextId. Most methods catch
 * exceptions and show a short Toast instead of throwing, then return 0, null or an empty list.
 * moveNode groups a reparent and a full re-sort into one transaction, using the shared sortOrder
 * counter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import java.util.Date;
import java.util.LinkedList;

public class MindMapDatabase 
{
	/**
	 * Set only by open(). It stays null until open() succeeds, so any earlier call hits a
	 * NullPointerException, which most methods catch and show as a Toast.
	 */
	private SQLiteDatabase database;
	private Context context;
	private DatabaseHelper helper;
	/**
	 * Running counter for the preorder numbering in assignSortOrder. moveNode resets it to 0
	 * before and after each walk.
	 */
	int sortOrder=0;
	
	public MindMapDatabase(Context context)
	{
		// Uses database name "mindmap", the default cursor factory and schema version 2. The
		// helper's onCreate builds the tables from the asset script.
		helper = new DatabaseHelper(context, "mindmap",null,2);
		this.context=context;
	}

	/**
	 * Closes the connection before the helper. Any exception, including the NullPointerException
	 * when open() never ran, is shown as a Toast.
	 */
	public void close() 
	{
		try {
			database.close();
			helper.close();
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Unlike the other methods, this one has no try block, so it throws NullPointerException if
	 * open() has not run yet.
	 */
	public boolean isOpen() 
	{
		return database.isOpen();
	}

	/**
	 * setTransactionSuccessful must come before endTransaction. If endTransaction runs alone, the
	 * work since beginTransaction is rolled back.
	 */
	public void commitTransaction() 
	{
		try {
	        database.setTransactionSuccessful();
	        database.endTransaction();
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inserts a node row under the next free id and returns that id, or 0 on any error. Because
	 * nextId also gives 0 for an empty table, a return of 0 can mean either outcome. The column
	 * order is: id, text, x, y, parent id, background, border, icon drawable, show-icon flag,
	 * shape, tree id, notes, then the literals '1' and '0'.
	 */
	public int insertNode(int treeID, float locationX, float locationY,
			MindNode parent, String text, NodeStyle style,
			String notes) 
	{
		int id=0;
		try {
			id=nextId("nodes");
			String openItem="INSERT INTO nodes VALUES (";
			String iconSQL= (style.hasIcon()) ? "1" : "0";
			String closeItem=");";
			String values=openItem+id+", "+DatabaseUtils.sqlEscapeString(text)+", "+locationX+", "+locationY+", "+parent.getNodeId()
					+", "+style.getBackgroundColor()+", "+style.getBorderColor()+", "+"?, "+iconSQL+", "+style.getShape()+", "+treeID+","
					+"?,'1', '0'"+closeItem;
			// The two bound arguments fill the ? markers in order: the icon drawable as a string,
			// then the notes.
			database.execSQL(values, new Object[] { String.valueOf(style.getIconDrawable()), notes });
			return id;
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	/**
	 * Writes a node with an id chosen by the caller and string values, matching whichever nodes
	 * layout the open database has. It probes the table's column count: 12 columns get no visible
	 * value, and 14 columns bind visible and append '0'. For any other count, both query strings
	 * stay empty and the else branch passes the empty twelve-column string. Errors are only
	 * printed here, not shown as a Toast.
	 */
	public void insertNodeRow (int treeID, int _id, int parentID,
			String text, String locationX, String locationY,
			String backgroundColor, String borderColor, String iconDrawable,
			String showIcon, String shape, String notes, String visible) 
	{
		text=DatabaseUtils.sqlEscapeString(text);
		int dbVersion=0;
		// WHERE _id=0 is there only to get the column metadata. The count is known even when no
		// row matches.
		String query = "SELECT * FROM nodes WHERE _id=0;";
		Cursor c=database.rawQuery(query, null);
		// the column count tells which table layout is in use
		dbVersion=c.getColumnCount();
		c.close();
		String openItem="";
		String twelveColumnValues="";
		String fourteenColumnValues="";
		if(dbVersion==12)
		{
			openItem+="INSERT INTO nodes VALUES (";
			String closeItem=");";
			twelveColumnValues=openItem+_id+", "+text+", ?, ?, "+parentID
			+", ?, ?, ?, ?, "
			+"?, "+treeID+","+"?"+closeItem;
		}
		if(dbVersion==14)
		{
			openItem+="INSERT INTO nodes VALUES (";
			String closeItem=");";
			fourteenColumnValues=openItem+_id+", "+text+", ?, ?, "+parentID
			+", ?, ?, ?, ?, "
			+"?, "+treeID+","+"?"+","+"?,'0'"+closeItem;
		}
		
		try {
			if (dbVersion==14) {
				database.execSQL(fourteenColumnValues, new Object[] { locationX, locationY, backgroundColor, borderColor,
						iconDrawable, showIcon, shape, notes, visible });
			} else {
				// The twelve-column layout binds eight values, with nothing for visible.
				database.execSQL(twelveColumnValues, new Object[] { locationX, locationY, backgroundColor, borderColor,
						iconDrawable, showIcon, shape, notes });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a tree row and then its root node, and returns the tree id, or 0 on any error. The
	 * root takes the next id in nodes, the tree name as its text, location 0,0 and parent id -1.
	 */
	public int insertTree(String treeName, NodeStyle style,
			String lineStyle, int surfaceColor, int fontSize, 
			Long updateTime, String fontName, String icon, String rootNodeNotes) 
	{
		int treeID=0;
		try {
			treeID =nextId("mindmap");
			String treeOpenItem="INSERT INTO mindmap VALUES (";
			String nodeOpenItem="INSERT INTO nodes VALUES (";
			String iconSQL= (style.hasIcon()) ? "1" : "0";
			String closeItem=");";
			// The mindmap columns in order are: id, escaped name, icon, surface color, line style,
			// update time, font size, font name. The three ? markers take icon, lineStyle and
			// fontName.
			String treeValues=treeOpenItem+treeID+", "+DatabaseUtils.sqlEscapeString(treeName)+", "
					+"?, "+surfaceColor+", ?,"+updateTime+","+fontSize+",?"+closeItem;
			database.execSQL(treeValues, new Object[] { icon, lineStyle, fontName });
			int rootID=nextId("nodes");
			String rootValues=nodeOpenItem+rootID +", "+DatabaseUtils.sqlEscapeString(treeName)+", 0, 0, -1, "
					+style.getBackgroundColor()+", "+style.getBorderColor()+", "+"?, "+iconSQL +", "+style.getShape()+", "+treeID+",?,'1','0'"+closeItem;
			database.execSQL(rootValues, new Object[] { String.valueOf(style.getIconDrawable()), rootNodeNotes });
			return treeID;
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	/**
	 * Inserts only a tree row, with no root node, from string values, and returns the new id.
	 * Unlike insertTree, this method lets exceptions from execSQL or from parsing the resource
	 * reach the caller.
	 */
	public int insertTreeWithFontSize(String treeName, String icon,
			String surfaceColor, String lineStyle, String updateTime, String currentFontsize,
			String fontName) {
		int _id=nextId("mindmap");
		String openItem="INSERT INTO mindmap VALUES (";
		String closeItem=");";
		treeName=DatabaseUtils.sqlEscapeString(treeName);
		int currentFontsizeInt = 0;
		try{
			currentFontsizeInt=Integer.parseInt(currentFontsize);
		}
		catch(Exception e)
		{
			// keeps the default of 0
		}
		
		if (currentFontsizeInt==0)
		{
			// Reached both for unparseable and for zero sizes, because currentFontsizeInt keeps 0
			// when parsing throws. For example, "abc" and "0" both store font_size_default.
			currentFontsizeInt=Integer.parseInt(context.getString(R.string.font_size_default));
		}
		String values=openItem+_id+", "+treeName+", ?, ?"
		+", ?, ?, '"+currentFontsizeInt+"',?"+closeItem;
		database.execSQL(values, new Object[] { icon, surfaceColor, lineStyle, updateTime, fontName });
		return _id;
	}

	public void deleteNode(MindNode mindNode) 
	{
		try {
			String delete="DELETE FROM nodes WHERE _id="+mindNode.getNodeId()+";";
			database.execSQL(delete);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Removes the tree's node rows before its row in mindmap.
	 */
	public void deleteTree(int _id) 
	{
		try {
			String deleteNodes="DELETE FROM nodes WHERE treeID="+_id+";";
			database.execSQL(deleteNodes);
			
			String deleteTree="DELETE FROM mindmap WHERE _id="+_id+";";
			database.execSQL(deleteTree);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads every mindmap row into a Tree by column position 0 to 7, so the table's column order
	 * must match the one the insert methods write. Any error not handled by the fallbacks below
	 * returns a new empty list, dropping the trees already read.
	 */
	public LinkedList<Tree> loadTrees() 
	{
		try {
			LinkedList<Tree> trees = new LinkedList<Tree>();
			Cursor c1 = database.rawQuery("SELECT * FROM mindmap;", null);
			while (c1.moveToNext()) {
				// Columns 0 to 3 are id, name, icon and surface color, in the order insertTree
				// writes them.
				Tree nextTreeModel = new Tree(c1.getInt(0), c1.getString(1), c1.getString(2), c1.getInt(3));
				nextTreeModel.setLineStyle(c1.getString(4));

				// fall back to the current time when the stored time stamp cannot be parsed
				try {
					// For example, a stored "12345" parses directly, while null or "" throws and
					// falls back to the current time.
					nextTreeModel.setUpdateTime(Long.parseLong(c1.getString(5)));
				} catch (Exception e) {
					try {
						Date today = new Date();
						nextTreeModel.setUpdateTime(today.getTime());
					} catch (Exception e1) {
						// let the exception handler around the entire thing catch this
						throw e1;
					}
				}

				// fall back to the default font size when the stored one cannot be parsed
				try {
					nextTreeModel.setFontSize(Integer.parseInt(c1.getString(6)));
				} catch (Exception e) {
					try {
						nextTreeModel.setFontSize(Integer.parseInt(context.getString(R.string.font_size_default)));
					} catch (Exception e1) {
						// let the exception handler around the entire thing catch this
						throw e1;
					}
				}

				// a font size of 0 also falls back to the default
				if (nextTreeModel.getFontSize() == 0) {
					nextTreeModel.setFontSize(Integer.parseInt(context.getString(R.string.font_size_default)));
				}

				nextTreeModel.setFontName(c1.getString(7));
				trees.add(nextTreeModel);
			}
			c1.close();
			return trees;
		} catch (Exception e) 
		{
			// any failure yields an empty list
		}
		return new LinkedList<Tree>();
	}

	/**
	 * Returns one more than the _id in the last row this unordered SELECT returns, or 0 for an
	 * empty table or on error. For example, with rows returned as 0, 1, 4, the result is 5.
	 * Callers shown here pass only the fixed names mindmap and nodes, which are concatenated into
	 * the query.
	 */
	public int nextId(String table) 
	{
		int currentId=0;
		try {
			String query = "SELECT _id FROM "+table+";";
			Cursor c = database.rawQuery(query,null);
			int count = c.getCount();
			if(count==0)
			{
				currentId=0;
				c.close();
				return currentId;
			}
			else
			{
				//go to the last row
				c.moveToLast();
				currentId = c.getInt(0);
				currentId++;
				c.close();
				return currentId;
			}
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	/**
	 * Returns an open cursor over the tree's nodes, ordered by the sort column, or null on error.
	 * The caller must close the cursor.
	 */
	public Cursor queryNodes(int treeId) 
	{
		try {
			String query="SELECT * FROM nodes WHERE treeID="+treeId+" order by sort asc;";
			return database.rawQuery(query, null);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * If getWritableDatabase throws, database keeps its previous value, which is null on the first
	 * call.
	 */
	public void open() 
	{
		try {
			database=helper.getWritableDatabase();	
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Ending without setTransactionSuccessful rolls back the work since beginTransaction. moveNode
	 * relies on this when an error occurs.
	 */
	public void endTransaction() 
	{
		try {
			database.endTransaction();
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Applies one shape and both colors to every node of the tree in a single UPDATE.
	 */
	public void updateNodeStyleByTree(int treeID, int shape,
			int fillColour, int lineColour) 
	{
		try {
			String query="UPDATE nodes SET backgroundColor="
					+fillColour+", borderColor="+lineColour+", shape="
					+shape+" WHERE treeID="+treeID+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void beginTransaction() 
	{
		try {
			database.beginTransaction();
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateNodeBackgroundColor(MindNode existingNode) 
	{
		try {
			String query="UPDATE nodes SET backgroundColor="
					+existingNode.nodeModel.getBackgroundColor()+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void updateNodeBorderColor(MindNode existingNode) 
	{
		try {
			String query="UPDATE nodes SET borderColor="
					+existingNode.nodeModel.getBorderColor()+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateNodeIcon(MindNode existingNode) 
	{
		try {
			// Stores 1 or 0 in the show-icon column. The drawable itself is bound as a string
			// argument.
			String iconSQL= (existingNode.nodeModel.hasIcon()) ? "1" : "0";
			String query="UPDATE nodes SET iconDrawable=?, showIcon="
					+iconSQL+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query, new Object[] { String.valueOf(existingNode.nodeModel.getIconDrawable()) });
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void updateNodeLocation(MindNode existingNode) 
	{
		try {
			// The float coordinates are concatenated into the SQL as Java's decimal text.
			String query="UPDATE nodes SET locationX="+existingNode.getLocationX()+", locationY="
					+existingNode.getLocationY()+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void updateNodeShape(MindNode existingNode) 
	{
		try {
			String query="UPDATE nodes SET shape="
					+existingNode.nodeModel.getShape()+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateNodeText(MindNode existingNode) 
	{
		try {
			// Saving text also sets visible to '1'.
			String query="UPDATE nodes SET text="+DatabaseUtils.sqlEscapeString(existingNode.getText())+", visible = '1' WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateNodeNotes(MindNode existingNode) 
	{
		try {
			String query="UPDATE nodes SET notes="+DatabaseUtils.sqlEscapeString(existingNode.getNotes())+" WHERE _id="
					+existingNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateTreeSurfaceColor(int treeId, int color) 
	{
		try {
			String query="UPDATE mindmap SET surfaceColor="+color+" WHERE _id="+treeId+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateTreeLineStyle(int treeId, int lineStyleId) 
	{
		try {
			String query="UPDATE mindmap SET lineStyle="+lineStyleId+" WHERE _id="+treeId+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateTreeIcon(int treeId, String iconPath) 
	{
		try {
			Date today = new Date();
			// Changing the icon also stamps updateTime with the current milliseconds, which
			// loadTrees later parses back with Long.parseLong.
			String query="UPDATE mindmap SET updateTime='"+today.getTime()+"',icon=? WHERE _id="+treeId+";";
			database.execSQL(query, new Object[] { iconPath });
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateTreeFont(int treeId, int fontSize, String fontName) 
	{
		try {
			String query="UPDATE mindmap SET fontSize="+fontSize+",fontName=? WHERE _id="+treeId+";";
			database.execSQL(query, new Object[] { fontName });
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reparents nodeInTree under superNode, then renumbers sort for the whole tree from
	 * rootInTree, all inside one transaction. The in-memory tree under rootInTree must already
	 * show the new parent, because the sort numbers come from its children lists, not from the
	 * database.
	 */
	public void moveNode(MindNode nodeInTree, MindNode superNode, int treeId, MindNode rootInTree) 
	{
		try {
			beginTransaction();
			String query="UPDATE nodes SET parentID='"+superNode.getNodeId()+"' WHERE _id='"+nodeInTree.getNodeId()+"';";
			database.execSQL(query);
			// Resetting first makes the root get sort 0. Resetting again afterwards leaves no
			// count behind for the next walk.
			sortOrder=0;
			assignSortOrder(rootInTree);
			sortOrder=0;
			commitTransaction();
		} catch (Exception e) {
			endTransaction();
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Preorder walk: each node gets the counter before its children do. For example, the root gets
	 * 0, its first child 1, that child's child 2, and then the root's second child 3.
	 */
	public void assignSortOrder(MindNode subTree) 
	{
		updateNodeSort(sortOrder,subTree.getNodeId());
		sortOrder++;
		for(MindNode child: subTree.getChildren())
		{
			assignSortOrder(child);
		}
	}

	public void updateNodeSort(int orderNumber, int nodeID) 
	{
		try {
			String query="UPDATE nodes SET sort='"+orderNumber+"' WHERE _id='"+nodeID+"';";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Besides storing the visible flag, this also clears the icon flag and the notes for the node.
	 */
	public void updateNodeVisible(MindNode newNode) 
	{
		int visible=(newNode.isVisible())?1:0;
		try {
			String query = "Update nodes set visible = '"+visible+"', showIcon = 0, notes = '' WHERE _id="+newNode.getNodeId()+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void updateTreeName(int treeId, String newName) 
	{
		try {
			String query="UPDATE mindmap SET treeName="
					+DatabaseUtils.sqlEscapeString(newName)+" WHERE _id="+treeId+";";
			database.execSQL(query);
		} catch (Exception e) {
			Toast.makeText(context, "Database error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
}
