/*
 * Command-line entry that reads the data-definition spreadsheet named by args[0] through
 * ExcelLoader into a RuleModel. It writes the model's send and receive parts as one UTF-8 XML
 * document rooted at schema, then passes that file to SchemaLoader with "-x path -f load". Each
 * section is built with DbTaskUtil.buildXml in a fixed order, appended to a StringBuffer and
 * written in a single call. Errors while building are logged and not rethrown, so SchemaLoader
 * runs either way. The output file is marked deleteOnExit.
 */
package com.galtetia.excel;

import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.excel.model.RuleModel;
import com.galtetia.excel.loader.ExcelLoader;
import com.galtetia.excel.loader.ExcelUtil;
import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.util.SchemaLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 엑셀 데이터 정의서로부터 스키마 XML 을 생성하여 적재하는 클래스.
 */
@SuppressWarnings("nls")
public class ExcelImporter {
    /**
     * 엑셀 데이터 정의서로부터 스키마 XML 을 생성한 뒤 SchemaLoader 로 적재한다.
     * 
     * @param args 전달 파라메터
     */
    public static void main(String[] args) {
        // Default output path, used when no second argument is given.
        String outXmlFileFullPath = "./resultRule.xml";
        // With no arguments it prints usage and exits with status 0.
        if (args.length <= 0) {
            System.out.println("사용법 : import.bat 데이터 정의서 절대 경로 [결과 xml 저장 위치]");
            System.exit(0);
        }
        if (args.length > 1) {
            outXmlFileFullPath = args[1];
        }
        FileOutputStream output = null;
        try {
            try {
                ExcelUtil.printLine("------ ISM Common 을 초기화 합니다.");
                // A failed Common.init is only printed, and the import continues.
                Common.init();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();

            // XML 파일의 구성을 위해 STRING BUFFER 처리.
            buffer.append("<?xml version='1.0' encoding='UTF-8'?>\n").append("<schema>\n");
            ExcelUtil.printLine("------- 파일을 생성합니다.[" + outXmlFileFullPath + "]");
            // The file is created or truncated before the spreadsheet is loaded, so if loading
            // fails it is left empty and SchemaLoader still receives it.
            output = new FileOutputStream(outXmlFileFullPath);
            OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
            // 데이터 정의서 파일의 절대 경로.
            String inXlsFileFullPath = args[0];
            ExcelLoader el = new ExcelLoader(inXlsFileFullPath);
            RuleModel model = el.load();
            buffer.append(DbTaskUtil.buildXml(new Object[] {
                    model.sendDataStructure, model.receiveDataStructure
            }));
            buffer.append(DbTaskUtil.buildXml(new Object[] {
                    model.sendService, model.receiveService
            }));
            // Sections and markers are added only when non-null, while the data-structure and
            // service pairs above are passed as they are.
            ArrayList<Object> list = new ArrayList<Object>();
            if (model.sendSection != null) {
                list.add(model.sendSection);
            }
            if (model.receiveSection != null) {
                list.add(model.receiveSection);
            }
            buffer.append(DbTaskUtil.buildXml(list.toArray()));
            list = new ArrayList<Object>();
            if (model.sendMarker != null) {
                list.add(model.sendMarker);
            }
            if (model.receiveMarker != null) {
                list.add(model.receiveMarker);
            }
            buffer.append(DbTaskUtil.buildXml(list.toArray()));
            // Send and receive entries are concatenated with the send entries first.
            buffer.append(DbTaskUtil.buildXml(ExcelUtil.concatArrays(model.sendFieldGroups.values().toArray(),
                    model.receiveFieldGroups.values().toArray())));
            buffer.append(DbTaskUtil.buildXml(ExcelUtil.concatArrays(model.sendFields.values().toArray(),
                    model.receiveFields.values().toArray())));
            buffer.append(DbTaskUtil.buildXml(ExcelUtil.concatArrays(model.sendMappingKeys.values().toArray(),
                    model.receiveMappingKeys.values().toArray())));
            buffer.append(DbTaskUtil.buildXml(ExcelUtil.concatArrays(model.sendElements.values().toArray(),
                    model.receiveElements.values().toArray())));
            buffer.append(DbTaskUtil.buildXml(ExcelUtil.concatArrays(model.sendProperties.values().toArray(),
                    model.receiveProperties.values().toArray())));
            buffer.append(DbTaskUtil.buildXml(new Object[] {
                model.serviceMapping
            }));
            buffer.append(DbTaskUtil.buildXml(new Object[] {
                model.holder
            }));
            buffer.append(DbTaskUtil.buildXml(model.mappingEntries.toArray()));
            buffer.append(DbTaskUtil.buildXml(model.placeholders.toArray()));
            buffer.append("</schema>\n");
            writer.write(buffer.toString());
            // Closing only the FileOutputStream in finally would not flush characters still
            // buffered in the writer, so the flush is needed here.
            writer.flush();

            ExcelUtil.printLine("정상적으로 종료하였습니다.");
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    ;
                }
            }
            // IdGenerator is closed whether or not the build succeeded.
            IdGenerator.close();
        }

        String[] arg = new String[] {
                "-x", outXmlFileFullPath, "-f", "load"
        };

        File newFile = new File(outXmlFileFullPath);
        // The generated XML is deleted when the JVM exits, after SchemaLoader has used it.
        newFile.deleteOnExit();

        SchemaLoader.main(arg);
    }
}
