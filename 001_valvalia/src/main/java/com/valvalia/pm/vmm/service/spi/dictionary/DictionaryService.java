/*
 * Declares the data dictionary operations that other code calls. They add, patch, delete, check
 * and retrieve definitions of file types, field groups, pegs, attributes, expression and column
 * fields, and traffic, summary and entity tables. The batch operations take arrays of model
 * objects. The KPI operations take a KPIDefinition. Other operations work on the tech pack module,
 * look up table keys and column counts, and control a field name mangler per table. Most methods
 * report failure through VMMException or one of its dedicated subtypes.
 */
package com.valvalia.pm.vmm.service.spi.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CompilationException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFieldGroupException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFileTypeException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DBAnalysisException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DeleteFieldException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DeleteTableException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldGroupData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FileTypeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.util.mangler.FieldNameMangler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DictionaryService {

        /**
         * Takes entity creation data from the network transfer package rather than a dictionary
         * model type, so the standard expressions are derived from entity definitions.
         */
        public void addStandardExpressions (CreateEntityData[] entityDatas)
                throws VMMException;

        /**
         * Declares a dedicated CreateFileTypeException instead of VMMException, so callers can
         * handle file type failures apart from other dictionary errors.
         */
        public void addFileTypes(FileTypeData[] fileTypeDatas)
            throws CreateFileTypeException;

        public void createFieldGroups(FieldGroupData[] fieldGroupDatas)
            throws CreateFieldGroupException;

        public void addPegs(PegData[] pegDatas)
                throws VMMException;

        /**
         * Takes a single summary peg rather than an array, and lists NullPointerException in its
         * throws clause, so a null argument is a declared outcome for callers.
         */
        public void addSummaryPeg(SummaryPegData summaryPegData)
                throws java.lang.NullPointerException, VMMException;

        public void addAttributes(AttributeData[] attributeDatas)
                throws VMMException;
        
        public void addExpressionFields(ExpressionData[] expressionDatas)
                throws VMMException;

        /**
         * The forceAdd flag is passed through to the implementation, which decides whether an
         * existing definition blocks the add.
         */
        public void addExpressionField(KPIDefinition kpiDef, boolean forceAdd) 
                throws VMMException;

        public int addColumnField(KPIDefinition kpiDef) 
                throws VMMException;

        public void addTrafficTables(TrafficTableData[] tableDatas)
                throws VMMException;

        public void addSummaryTables(SummaryTableData[] tableDatas)
                throws VMMException;

        public void addEntityTables(EntityTableData[] tableDatas)
                throws VMMException;

        /**
         * Takes no arguments, so it must act on the expressions already held by the dictionary. It
         * declares separate compilation and database analysis exceptions besides VMMException.
         */
        public void compileExpressions()
            throws CompilationException, DBAnalysisException, VMMException;

        /**
         * Overloaded with the table name variant below. This one selects fields by tech pack
         * module and throws the dedicated DeleteFieldException.
         */
        public void deleteFields(TPModuleInfo tpInfo)
                throws DeleteFieldException;

        /**
         * Selects fields by table name and reports failure only as a general VMMException.
         */
        public void deleteFields(String tableName)
                throws VMMException;

        /**
         * Deletes the fields of a summary table whose name (last token of the full name) is
         * fieldName: their column and expression fields.
         */
        public void deleteSummaryFields(String tableName, String fieldName)
                throws VMMException;

        /**
         * Deletes tables by tech pack module and throws the dedicated DeleteTableException.
         */
        public void deleteTables(TPModuleInfo tpInfo)
                throws DeleteTableException;

        public void deleteSummaryTable(String summaryName)
                throws VMMException;

        /**
         * Declares no checked exception, unlike nearly every other method here.
         */
        public void setTPModuleInfo(TPModuleInfo tpModuleInfo);

        public boolean summaryExists(String summaryName)
                throws VMMException;

        public boolean expressionDefinitionExists(KPIDefinition kpiDef)
                throws VMMException;

        public boolean fieldDefinitionExists(KPIDefinition kpiDef)
                throws VMMException;
        
	public boolean fieldDefinitionExistsInTPModule(TPModuleIdentifier tpModuleIdentifier, FieldData fieldData) 
		throws VMMException;
		
        public boolean columnDefinitionExists(KPIDefinition kpiDef)
                throws VMMException;

        public void insertSummaryTable (SummaryTableData summaryTableData)
                throws VMMException;

        public void insertSummaryPeg(SummaryPegData summaryTableData)
                throws VMMException;

        /**
         * Returns a raw Collection, so callers must cast its elements themselves.
         */
        public java.util.Collection addSimpleSummaryPegs(SummaryTableData summaryTableData)
            throws VMMException;

        public boolean summaryDependencyExists(SummaryPegData pegDef)
            throws VMMException;

        /**
         * Locates an expression field by technology and entity; the overload below locates it by
         * table instead.
         */
        public ExpressionData retrieveExpressionField(String technology, String entity, String fieldName)
                throws VMMException;

        public ExpressionData retrieveExpressionField(String table, String fieldName)
                throws VMMException;

        /**
         * Retrieves the column field of the entity with the specified name (with or without its
         * leading "&"), or null when there is none.
         */
        public ColumnData retrieveColumnField(String entity, String fieldName)
                throws VMMException;

        public Collection retrieveColumnFields(String technology, String entity, String containingTableName)
            throws VMMException;

        /**
         * VMMUnknownTableException is declared apart from VMMException, so a missing table can be
         * told apart from an access failure.
         */
        public TrafficTableData retrieveTrafficTableDefinition(String tableName)
                throws VMMUnknownTableException, VMMException;

        public SummaryTableData retrieveSummaryTableDefinition(String summaryName)
                throws VMMUnknownTableException, VMMException;

        public int getUserTechPack()
            throws VMMException;

        public String retrieveSummaryName(KPIDefinition kpiDef)
            throws VMMException;

        public String retrieveSourceTable(String summaryName)
            throws VMMException;

        public void patchPegs(PegData[] pegDatas)
            throws VMMException;

        public void patchAttributes(AttributeData[] attributeDatas)
            throws VMMException;

        public void patchExpressionFields(ExpressionData[] expressionDatas)
            throws VMMException;

        /**
         * Answers with a plain boolean and declares no checked exception, unlike summaryExists.
         */
        public boolean isTableInstalled(String tableName);

        /**
         * Returns a raw Map keyed per summary column, which callers must cast.
         */
        public Map getSummaryColumns(String summaryTableName)
            throws VMMException;

        public int getColumnCountWithAggregator(String summaryTableName, String aggregator) 
                throws VMMException;

        /**
         *  Get the secondary keys associated with a tech pack table.
         *
         * @param techName - name of technology.
         * @param tableName - name of the table.
         *
         */
        public List getSecondaryKeys (String techName, String tableName)
            throws VMMException;

        /**
         *  This method determines the name of the primary key for the table
         *  passed in. Only one primary key per table is allowed by the Data
         *  Dictionary. Throws a NullPointerException if table name is null.
         *  Throws a VMMException if there is a problem accessing the db.
         *
         * @param tableName - name of the table.
         *
         */
        public String getPrimaryKey(String tableName)
            throws java.lang.NullPointerException, VMMException;

        /**
         * Starts the mangler for one table; stopMangler takes the same table name to end it.
         */
        public void startMangler(String tableName)
            throws VMMException;

        public void stopMangler(String tableName)
            throws VMMException;

        /**
         * Takes no table name, so it returns a single mangler rather than one per table.
         */
        public FieldNameMangler getFieldNameMangler();

        public int retrieveTrafficTableEntityIDLength(String tableName)
                throws VMMUnknownTableException, VMMException;

}
