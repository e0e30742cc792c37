package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AListSummariesTask;

import org.apache.tools.ant.BuildException;

/**
 *  This implementation allows to list summaries stored in repository.  
 * @stereotype cli-task
 */
public class ListSummariesCLITask extends AListSummariesTask {

    private String _summaryName = null;
    /**
     * Public and recomputed by validate, so any value set beforehand is overwritten.
     */
    public boolean _listAll = false;

    protected static CTLogger _logger = LoggingManager.getLogger(ListSummariesCLITask.class);

    public void execute()  throws com.valvalia.pm.summaryservice.exception.SummaryServiceException, UserMessageException {
        
        // set up fields required for processing from cli or ant specific inputs
        validate();
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
        try {
            _serviceManager.execute(this);
        } catch (SummaryServiceException e) {
            // wrap in a build exception since Ant expects BuildExceptions.
            throw new BuildException(e);
        }
        
    }
    
    public void validate()
            throws com.valvalia.pm.summaryservice.exception.SummaryServiceException {
        // check summaryName
        if (null == _summaryName || _summaryName.length() == 0)
            _listAll = true;
        else
            _listAll = false;

    }
    public String get_summaryName() {
        return _summaryName;
    }

    public void set_summaryName(String name) {
        _summaryName = name;
    }

    public boolean isListAll() {
        return _listAll;
    }

}
