import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps a rows-by-columns grid of text/value pairs in record 1 of a record store, each row held in
 * sorted order by value (descending or ascending).
 */
public class RmsTable
{
  //table
  private int rows, columns;
  private String[][] cells;
  private int[][] values;
  //sorting
  private boolean descending;
  //storage
  private String storeName;

  /**
   * Loads the table from the store if its stored rows, columns and order match the arguments;
   * otherwise deletes the store and writes a default table. Rows and columns must fit in a byte,
   * since only one byte each is stored.
   */
  public RmsTable(String name, String defaultText, int defaultValue, int rows, int columns, boolean descending) throws Exception
  {
    storeName = name;
    // set first: serialize() writes a default table's header from them
    this.rows = rows;
    this.columns = columns;
    this.descending = descending;

    RecordStore db = null;
    DataInputStream dataIn = null;
    boolean defaultValues = false;

    // A store that cannot be opened is deleted and recreated empty, then filled with defaults.
    try{ db = RecordStore.openRecordStore(name, true); }
    catch(Exception ex)
    {
      RecordStore.deleteRecordStore(name);
      db = RecordStore.openRecordStore(name, true);
      defaultValues = true;
    }

    //try to load the table from persistant storage
    if (db.getNumRecords() != 0)
    {
      byte[] serialized = db.getRecord(1);
      dataIn = null;

      try
      {
        dataIn = new DataInputStream(new ByteArrayInputStream(serialized));

        //read the header, rows and colums must match the values given to the constructor
        byte storedRows = dataIn.readByte();
        byte storedColumns = dataIn.readByte();
        boolean storedDescending = dataIn.readBoolean();

        // The stored bytes are signed, so a rows or columns value above 127 never matches and the
        // table is reset on every load.
        if (rows == storedRows && columns == storedColumns && descending == storedDescending)
        {
          //if the table header matches construct the table
          this.cells = new String[rows][];
          this.values = new int[rows][];
          for(int row = 0; row < rows; row++)
          {
            this.cells[row] = new String[columns];
            this.values[row] = new int[columns];
            for(int column = 0; column < columns; column++)
            {
              this.cells[row][column] = dataIn.readUTF();
              this.values[row][column] = dataIn.readInt();
            }
          }

          dataIn.close();
          dataIn = null;
        }
        else
        {
          //if the table header does not match use default values
          dataIn.close();
          dataIn = null;

          //reset the database (delete all records and add one record with our default values)
          db.closeRecordStore();
          RecordStore.deleteRecordStore(name);
          db = RecordStore.openRecordStore(name, true);

          defaultValues = true;
        }
      }
      catch (Exception ex)
      {
        //reset the database
        db.closeRecordStore();
        RecordStore.deleteRecordStore(name);
        db = RecordStore.openRecordStore(name, true);
        defaultValues = true;
      }
      finally
      {
        if (dataIn != null)
        {
          dataIn.close();
          dataIn = null;
        }
      }
    }

    // The store is empty here after any reset, so addRecord creates record 1, the one save() later
    // overwrites.
    if (db.getNumRecords() == 0 || defaultValues == true)
    {
      //create the table with default values, add back into persistant storage (first call will create the first record)
      this.cells = new String[rows][];
      this.values = new int[rows][];
      for(int row = 0; row < rows; row++)
      {
        this.cells[row] = new String[columns];
        this.values[row] = new int[columns];
        for(int column = 0; column < columns; column++)
        {
          this.cells[row][column] = defaultText;
          this.values[row][column] = defaultValue;
        }
      }
      byte[] serialized = serialize();
      db.addRecord(serialized, 0, serialized.length);
    }

    db.closeRecordStore();
  }

  /**
   * Overwrites record 1; this relies on the constructor having created it.
   */
  public void save() throws Exception
  {
    RecordStore db = RecordStore.openRecordStore(this.storeName, true);
    byte[] serialized = this.serialize();
    db.setRecord(1, serialized, 0, serialized.length);
    db.closeRecordStore();
  }

  private byte[] serialize() throws Exception
  {
    ByteArrayOutputStream byteOut = null;
    DataOutputStream dataOut = null;

    try
    {
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);

      // Header is one byte each for rows and columns, then the order flag, followed by rows times
      // columns pairs of UTF text and a 4-byte int, row by row.
      dataOut.writeByte(this.rows);
      dataOut.writeByte(this.columns);

      dataOut.writeBoolean(this.descending);

      for(int row = 0; row < this.rows; row++)
      {
        for(int column = 0; column < this.columns; column++)
        {
          dataOut.writeUTF(this.cells[row][column]);
          dataOut.writeInt(this.values[row][column]);
        }
      }

      return byteOut.toByteArray();
    }
    catch(Exception ex)
    {
      throw ex;
    }
    finally
    {
      if (byteOut != null)
      {
        byteOut.close();
        byteOut = null;
        dataOut = null;
      }
    }
  }

  //return the row count
  public int getRows()
  {
    return this.rows;
  }

  //return the column count
  public int getColumns()
  {
    return this.columns;
  }

  //return true if the value will fit, given the sorting order
  public boolean canInsert(int row, int value)
  {
    int end = values[row][this.columns - 1];

    if (this.descending == true)
    {
      if (value > end) return true;
    }
    else //ascending
    {
      if (value < end) return true;
    }

    return false;
  }

  //return the text associated with the specified cell
  public String getText(int row, int column)
  {
    return this.cells[row][column];
  }

  //return the value associated with the specified cell
  public int getValue(int row, int column)
  {
    return this.values[row][column];
  }

  //insert text and value into a row, if the value fits the sorting order
  public void insert(int row, String text, int value)
  {
    //dont allow an empty string
    if (text == null || text.equals("")) { text = " "; }

    //point to the last column and slide the end to inserted position
    int end = this.columns - 1;

    if (this.descending == true) { while(end >= 0 && value > this.values[row][end]) { end = end - 1; } }
    else //ascending
    {
      while(end >= 0 && value < this.values[row][end]) { end = end - 1; }
    }
    // Example, descending row 9,5,3 and value 6: end stops at index 0, so insertion is at 1,
    // giving 9,6,5 and dropping 3.
    end = end + 1;

    //push all the values down, but stop at the insertion point
    for(int current = this.columns - 2; current >= end; current = current - 1)
    {
      this.cells[row][current + 1] = this.cells[row][current];
      this.values[row][current + 1] = this.values[row][current];
    }

    //if the end is not above the end of table to insert then assign the data
    if (end < this.columns)
    {
      this.cells[row][end] = text;
      this.values[row][end] = value;
    }
  }
}
