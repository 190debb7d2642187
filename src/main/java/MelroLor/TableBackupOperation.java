/*
 * Backs a table up by renaming it to its backup table, and restores it by dropping the table and
 * renaming the backup back, each inside its own transaction. Each method first passes its own
 * number to canRun and returns quietly if refused. After a successful rename, backup sets the
 * inherited state to 2 and restore sets it to 1. Any failure rolls the transaction back and is
 * rethrown. The connection's autocommit mode is put back in every case.
 */
package MelroLor;

class TableBackupOperation extends TableOperationBase
{
  private boolean m_keepTempTable;

  public TableBackupOperation(DatabaseConnection connection, boolean keepTempTable, TaskLog log)
  {
    super(connection, keepTempTable, log);
    m_keepTempTable = keepTempTable;
  }

  @Override
  public void backup(Formatter triggerTable, TriggerInfo trigger)
    throws Exception
  {
    if (!canRun(1))
    {
      return;
    }
    Formatter tempTable = getBackupTable(triggerTable);
    // Captured before beginTransaction so the finally block can bring back the caller's autocommit
    // mode, whatever happens.
    boolean autoCommitState = connection.getAutoCommit();
    try
    {
      TableOperations.beginTransaction(connection, true, m_keepTempTable, log);
      try
      {
        // A failed drop of the backup table is only logged, not rethrown, so the rename still
        // runs.
        TableOperations.dropTable(connection, tempTable);
      }
      catch (Exception ex)
      {
        if (log != null)
        {
          log.write(5,
            LogSource.DEFAULT.forConnection(connection.getConnectionId()),
            () -> StringUtils.formatMessage("Unable to drop the table '{0}' for backup. Error: {1}", true, new Object[] { tempTable.getName(), StringUtils.getErrorMessage(ex) }));
        }
      }
      try
      {
        TableOperations.renameTable(connection, triggerTable, tempTable);
        // State changes only after the rename succeeds, so a failed rename leaves state as it was.
        state = 2;
      }
      catch (Exception ex)
      {
        if (log != null)
        {
          log.write(2,
            LogSource.DEFAULT.forConnection(connection.getConnectionId()).withMode("[Insert Temporary Table Mode]"),
            () -> StringUtils.formatMessage("Unable to rename the table '{0}' for backup. Error: {1}", true, new Object[] { triggerTable.getName(), StringUtils.getErrorMessage(ex) }));
        }
        // Rethrown so the outer handler rolls the transaction back.
        throw ex;
      }
      TableOperations.commitTransaction(connection, true, m_keepTempTable, log);
    }
    catch (Exception ex)
    {
      TableOperations.rollbackTransaction(connection, true, m_keepTempTable, log, ex);
      throw ex;
    }
    finally
    {
      TableOperations.restoreAutoCommit(connection, autoCommitState);
    }
  }

  @Override
  public void restore(Formatter triggerTable)
    throws Exception
  {
    if (!canRun(2))
    {
      return;
    }
    boolean autoCommitState = connection.getAutoCommit();
    try
    {
      TableOperations.beginTransaction(connection, true, m_keepTempTable, log);
      try
      {
        // Unlike in backup, a failed drop here aborts the restore and rolls it back, leaving state
        // at 2.
        TableOperations.dropTable(connection, triggerTable);
      }
      catch (Exception ex)
      {
        if (log != null)
        {
          log.write(5,
            LogSource.DEFAULT.forConnection(connection.getConnectionId()),
            () -> StringUtils.formatMessage("Unable to drop the table '{0}' for restoration. Error: {1}", true, new Object[] { triggerTable.getName(), StringUtils.getErrorMessage(ex) }));
        }
        throw ex;
      }
      Formatter tempTable = getBackupTable(triggerTable);
      try
      {
        TableOperations.renameTable(connection, tempTable, triggerTable);
        state = 1;
      }
      catch (Exception ex)
      {
        if (log != null)
        {
          log.write(2,
            LogSource.DEFAULT.forConnection(connection.getConnectionId()),
            () -> StringUtils.formatMessage("Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", true, new Object[] { triggerTable.getName(), StringUtils.getErrorMessage(ex) }));
        }
        throw ex;
      }
      TableOperations.commitTransaction(connection, true, m_keepTempTable, log);
    }
    catch (Exception ex)
    {
      TableOperations.rollbackTransaction(connection, true, m_keepTempTable, log, ex);
      throw ex;
    }
    finally
    {
      TableOperations.restoreAutoCommit(connection, autoCommitState);
    }
  }
}
