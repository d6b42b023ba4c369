/*
 * Turns a finished test run into report output for a web front end. printToJson, reached through
 * print, works out one status from the test's steps and saves step screenshots under the image
 * folder. It then bumps a counter and the end time of the newest entry in builds.json, and updates
 * the matching summary row plus a per-test detail JSON in the current build's folder. generarHTML
 * separately renders the newest build's totals as a one-table HTML page, and envioMail reads such
 * a page back, deletes it and sends its text as an HTML mail over authenticated SMTP. All four
 * methods are static synchronized, so they share the class lock and no two of them run at the same
 * time.
 */
package indra.cilantrum.util.io;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.Cilantrum.GlobalsGeneral;
import indra.cilantrum.cilantrum.Cilantrum.GlobalsReport;
import indra.cilantrum.report.ReportingTypes;
import indra.cilantrum.report.StepReport;
import indra.cilantrum.report.TestBuildPojo;
import indra.cilantrum.report.TestDetailPojo;
import indra.cilantrum.report.TestIndexPojo;
import indra.cilantrum.report.TestReport;
import indra.cilantrum.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.reflect.TypeLiteral;

public class IOReport {

    /******************************** ATTRIBUTE ******************************/
    
    private static Logger logger = new Logger(IOExcel.class.getSimpleName());
    
    /***************************** PRIVATE METHODS ***************************/

    private static synchronized void printToJson(TestReport testReport, boolean envioMail) throws IOException
    {
        String imageFolderPath = "";
        // The test id joins the test and suite names with their spaces removed: test "Login Ok" in
        // suite "Smoke Suite" gives "LoginOk_SmokeSuite". That id names the per-test image folder.
        String testId = new StringBuilder().append(testReport.getTestName().replaceAll(" ", ""))
                                  .append("_").append(testReport.getSuiteName().replaceAll(" ", "")).toString();
        // Starts as passed, and the step loop can only move it to failed or blocked. Each match
        // overwrites the earlier value, so the last step that is failed or blocked decides which
        // one it ends as.
        String status = "passed";
        logger.info (2, new StringBuilder("Angular Report will be stored in:")
                          .append(GlobalsReport.ANGULAR_PATH).toString());
        
        for(StepReport s: testReport.getStepList())
        {
            // Only steps that carry an image are written to disk and given a path; the other steps
            // keep whatever image path they already had.
            if(s.getImage() != null)
            {
                // The disk path always has a doubled slash, which the next line collapses. For
                // example, "report/" becomes "report/img/3/LoginOk_SmokeSuite/" in build 3.
                imageFolderPath = new StringBuilder().append(GlobalsReport.ANGULAR_PATH)
                                    .append("/img/").append(GlobalsGeneral.buildNumber).append("/").append(testId).append("/").toString();
                imageFolderPath = imageFolderPath.replaceAll("/+", "/");
                IOImage.storeImage (imageFolderPath, s.getImage(), s.getStepName());
                // The path stored on the step has no ANGULAR_PATH prefix, unlike the disk path
                // above, and always ends in ".jpg". For step "Login" in build 3 it becomes
                // "img/3/LoginOk_SmokeSuite/Login.jpg".
                imageFolderPath = new StringBuilder().append("img/").append(GlobalsGeneral.buildNumber).append("/").append(testId).append("/").toString();
                s.setImagePath(new StringBuilder().append(imageFolderPath).append(s.getStepName()).append(".jpg").toString());
            }
            if(s.getStepStatus().toString() == ReportingTypes.StepStatus.FAILED.toString())
            {
                status = "failed";
            }
            if(s.getStepStatus().toString() == ReportingTypes.StepStatus.BLOCKED.toString())
            {
                status = "blocked";
            }
        }
        // A test with no steps counts as blocked, even though the loop above never ran.
        if(testReport.getStepList().isEmpty()){status = "blocked";}
        
        // Maps the string status onto the enum. The default branch is not reached, because status
        // only ever holds one of the three values set above.
        switch(status){
            case "failed": testReport.setGlobalstatus(ReportingTypes.StepStatus.FAILED);
                        break;
            case "blocked": testReport.setGlobalstatus(ReportingTypes.StepStatus.BLOCKED);
                        break;
            case "passed": testReport.setGlobalstatus(ReportingTypes.StepStatus.PASSED);
                        break;
            default: break;
        }
        
        logger.info (2, "Printing in json format");
        // Collapsing repeated slashes keeps the path single-slashed: ANGULAR_PATH "report/" gives
        // "report/tests/" rather than "report//tests/".
        String testsFolderPath = new StringBuilder().append(GlobalsReport.ANGULAR_PATH).append("/tests/").toString().replaceAll("/+", "/");
        logger.debug (new StringBuilder("TESTFOLDERPATH: ").append(testsFolderPath).toString());
        logger.debug (new StringBuilder("DEVICE: ").append(Cilantrum.Global.getGlobalsDevice().DEVICE_NAME).toString());
        TypeLiteral<List<TestBuildPojo>> buildsType = new TypeLiteral<List<TestBuildPojo>>(){};
        // builds.json is read as a list whose last element is taken as the current build. It must
        // hold at least one entry, because the code below indexes size()-1 directly.
        List<TestBuildPojo> buildList = IOJson.jsonToObject(new StringBuilder("" + testsFolderPath).append("builds.json").toString(), buildsType);
        
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	Date date = new Date();

        //Get the list with the steps of the current test in POJO format
        ArrayList<TestDetailPojo.Step> pojoSteps = new ArrayList<>();
        // Built after the image loop, so each POJO step carries the relative image path just set.
        // Step names are trimmed; the other fields are copied as they are.
        for(StepReport sr: testReport.getStepList()){
            pojoSteps.add(new TestDetailPojo.Step(sr.getStepName().trim(), sr.getStepDescription(), sr.getStatusDescription(), sr.getStepStatus().toString(), sr.getImagePath()));
        }
        
        // Exactly one counter of the newest build rises by one per call, chosen from the global
        // status. Any status other than PASSED or FAILED counts as blocked.
        switch(testReport.getGlobalStatus()) {
          case PASSED: buildList.get(buildList.size()-1).updatePassed(1);
              break;
          case FAILED: buildList.get(buildList.size()-1).updateFailed(1);
          	break;
          default: buildList.get(buildList.size()-1).updateBlocked(1);
          	break;
        }
        // The end time is overwritten for every reported test, so after a run it holds the time of
        // the last one, in yyyy/MM/dd HH:mm:ss form.
        buildList.get(buildList.size()-1).setDateFin(dateFormat.format(date));
        // Logs the index of the build just updated, which is one less than the list's size.
        logger.debug (new StringBuilder ("BUILD LIST SIZE: ").append(buildList.size() - 1).toString());
        // The whole list is written back, so builds.json is rewritten in full on each call.
        IOJson.listToJsonArray(new StringBuilder().append(testsFolderPath).append("builds.json").toString(), buildList);
        TypeLiteral<List<TestIndexPojo>> indexType = new TypeLiteral<List<TestIndexPojo>>(){};
        // The summary sits in a folder named after the build number; build 3 reads "3/sumary.json"
        // under the tests folder. The file is expected to already list this test by name.
        List<TestIndexPojo> testList = IOJson.jsonToObject(new StringBuilder("" + testsFolderPath).append("/")
    		.append(GlobalsGeneral.buildNumber).append("/sumary.json").toString(), indexType);
    		
        for(TestIndexPojo tip: testList){
            // Names must match exactly. If no entry matches, neither the summary nor the detail
            // file is written and no success message is logged.
            if(tip.getName().compareTo(testReport.getTestName()) == 0){
                tip.setDescr(testReport.getDescription());
                tip.setSuite(testReport.getSuiteName());
                tip.setDate(testReport.getStartDate());
                // The end date uses day-first dd/MM/yyyy, unlike the year-first form written to
                // builds.json. It is stamped on the report before being copied into the summary
                // row.
                DateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                testReport.setEndDate(dateFormat2.format(new Date()));
                tip.setDate2(testReport.getEndDate());
                tip.setStatus(testReport.getStatus());
                 // The full summary list is rewritten with the updated row. The detail file is
                 // then named by the entry's id, not the test name, so id 12 in build 3 becomes
                 // "3/12.json".
                 IOJson.listToJsonArray(new StringBuilder().append(testsFolderPath).append("/")
                     .append(GlobalsGeneral.buildNumber).append("/sumary.json").toString(), testList);
                 IOJson.objectToJson(new StringBuilder().append(testsFolderPath).append("/")
                     .append(GlobalsGeneral.buildNumber).append("/").append(tip.getId()).append(".json")
                                        .toString(), new TestDetailPojo(testReport.getTestName(), testReport.getDescription(), testReport.getStatus(), pojoSteps));
                logger.info (2, new StringBuilder("json reporting finished. Files are in ") 
                                     .append(testsFolderPath).append("/").append(GlobalsGeneral.buildNumber).append("/")
                                     .append(tip.getId()).append(".json").toString());
                 // Stops at the first match, so a later entry with the same name is left
                 // untouched.
                 break;
            }
        }
        logger.debug (new StringBuilder("TESTFOLDERPATH: ").append(testsFolderPath).toString());
    }
    /***************************** PUBLIC METHODS ****************************/
    
    
    
    /**
     * Method that generates an HTML with the summary of the last build
     * and its results
     * 
     * @param lista - List of builds; the last one is reported.
     * @param fichero - name of the HTML file
     * 
     * @throws IOException
     */
    public static synchronized void generarHTML(List<TestBuildPojo> lista, String fichero) throws IOException {
        int posLista = 0;
        String color = "";
        String color2 = "";
        
        // Only the last build in the list is reported. An empty list makes get(-1) throw before
        // the file is opened.
        posLista = lista.size() - 1;
        //Ejecution details header
        String suite = lista.get(posLista).getSuite();
        String fechaIni = lista.get(posLista).getDate();
        String fechaFin = lista.get(posLista).getDateFin();
        int passed =  lista.get(posLista).getPassed();
        int failed = lista.get(posLista).getFailed();
        int blocked =  lista.get(posLista).getBlocked();
        int ejec =  lista.get(posLista).getBuild();
        
        // The colour follows the worst outcome. Any blocked case gives orange; otherwise any
        // failed case gives red; only zero blocked and zero failed gives green. The hex value
        // colours the data cells and the colour name colours the heading.
        if (blocked == 0) {
            if (failed == 0) {
                color = "#63A940" ;
            	color2 = "green";
            } else {
                color = "#E63718";
            	color2 = "red";
            }
        } else {
            color = "#ec971f";
        	color2 = "orange";
        }
        // The file is opened in append mode, so two calls with the same file name leave two
        // complete html documents one after the other in it.
        FileWriter out = new FileWriter(fichero, true);
        
        // HTML document
        // Header
        out.write("<html>\n");
        
        // Style
        out.write("<head>\n");
        // The data-cell and heading styles take class names built from the build number. Build 7
        // yields td.a7 and h2.a7, which the heading and cells below reuse.
        out.write(new StringBuilder("<style>\n" + "body{\n" + "background-color:#E2E6E5;\n"
                                         + "margin-right: 15px;\n" + "margin-left: 15px;\n" + "}\n"
                                         + "table{\n" + "background-color: #AEDAD6;\n"
                                         + "border: 6px solid #C4B638;\n" + "width: 100%;\n" + "}\n"
                                         + "td.a1{\n" + "background-color: #EEAD16;\n"
                                         + "border: 2px solid black;\n" + "font-weight: bold;\n"
                                         + "font-size:18px;\n" + "}\n" + "td.a").append (ejec)
                                         .append ("{\n" + "background-color: #E2D1AA;\n"
                                         + "border: 2px solid black;\n" + "font-size:16px;\n"
                                         + "color:").append (color).append ("\n" + "}\n")
                                         .append ("h2.a").append (ejec).append ("{\n" + "color: "
                                         + color2).append (";\n" + "}\n").append ("</style>\n")
                                         .toString ());
        
        // title header of the HTML file
        out.write(new StringBuilder ("<title>").append (suite).append ("</title>\n").toString ());
        out.write("</head>\n");
        
        // HTML Body
        out.write("<body>\n");
        out.write(new StringBuilder ("<h2 class='a").append (ejec)
                                         .append ("'>RESULTADOS EJECUCION SUITE: ").append (suite)
                                         .append ("</h2>\n").toString ());
        // Table header
        out.write("<table>\n");
        out.write("<tr>\n");
        out.write("<td class='a1'>\n" + "Suite\n" + "</td>\n");
        out.write("<td class='a1'>\n" + "Fecha inicio ejecucion\n" + "</td>\n");
        out.write("<td class='a1'>\n" + "Fecha fin ejecucion\n" + "</td>\n");
        out.write("<td class='a1'>\n" + "Num. casos OK\n" + "</td>\n");
        out.write("<td class='a1'>\n" + "Num. casos KO\n" + "</td>\n");
        out.write("<td class='a1'>\n" + "Num. casos Bloqueados\n" + "</td>\n");
        out.write("</tr>\n");
        
        // Table rows
        out.write("<tr>\n");
        // Every data cell uses the same build-specific class, so all six values take the colour
        // chosen above.
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n").append (suite)
                                         .append ("\n</td>\n").toString ());
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n")
                                         .append (fechaIni).append ("\n</td>\n").toString ());
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n")
                                         .append (fechaFin).append ("\n</td>\n").toString ());
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n").append (passed)
                                         .append ("\n</td>\n").toString ());
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n").append (failed)
                                         .append ("\n</td>\n").toString ());
        out.write(new StringBuilder ("<td class='a").append (ejec).append ("'>\n").append (blocked)
                                        .append ("\n</td>\n").toString ());
        out.write("</tr>\n");
                
        out.write("</table>\n");
        out.write("</body>\n");
        out.write("</html>");
        
        // Closing flushes the buffered writes; the page is complete on disk only after this point.
        out.close();
    }
    
    /**
     * Method that allows sending automated mails to recipients TO and ending with the report
     * of the executed test in html format. 
     * 
     * @param fichero - name of the HTML file
     * 
     * @throws IOException
     */
    public static synchronized void envioMail(String fichero) throws IOException {
        String mensaje = "";
        String asunto = "";
        
        asunto =  "Resultados ejecución";
                
        // File reading
        String cadena = "";
        // The file is read line by line and the lines are joined with no separator. Line breaks
        // are dropped, so the markup from generarHTML is sent as a single line.
        FileReader fich = new FileReader(fichero);
                
        BufferedReader buf = new BufferedReader(fich);
        while ((cadena = buf.readLine()) != null) {
            mensaje = new StringBuilder(mensaje).append(cadena).toString();
        }
        fich.close(); 
        
        // After reading the html file, it is deleted
        File f = new File(fichero);
        // The file is removed right after reading and before any SMTP work, so it is gone whether
        // or not the mail goes out.
        f.delete();
        
        // Everything from here sits inside a catch of Exception. Address parsing, authentication
        // and send failures are only logged, while failures reading the file above escape as
        // IOException.
        try {
            Properties props = new Properties();
            props.setProperty("mail.smtp.host", GlobalsReport.SMTP_HOST);
            // Requests SMTP authentication and STARTTLS. Host, port and user come from
            // GlobalsReport, and the socket factory port is set to the same port.
            props.setProperty("mail.smtp.auth", "true");
            props.setProperty("mail.smtp.starttls.enable", "true");
            props.setProperty("mail.smtp.port", GlobalsReport.SMTP_PORT);
            props.setProperty("mail.smtp.user", GlobalsReport.SMTP_USER);
            props.setProperty("mail.smtp.password", GlobalsReport.SMTP_PWD);
            props.setProperty("mail.smtp.socketFactory.port", GlobalsReport.SMTP_PORT);
            props.setProperty("mail.smtp.socketFactory.fallback", "true");
            // Properties for diagnostics
            props.setProperty("mail.transport.protocol", "smtps");
            // mail.debug is set in the properties, but setDebug(false) below switches debug output
            // off on the session.
            props.setProperty("mail.debug", "true");
            // The authenticator returns the configured user and password whenever the server asks
            // for credentials.
            Session session = Session.getDefaultInstance(props, 
                new Authenticator() 
                {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() 
                    {
                        return new PasswordAuthentication(GlobalsReport.SMTP_USER, GlobalsReport.SMTP_PWD);
                    }
                });
            session.setDebug(false);
            MimeMessage message = new MimeMessage(session);
            // The sender address is the SMTP user itself.
            message.setFrom(new InternetAddress(GlobalsReport.SMTP_USER));
            
            // TO Address
            // List of addresses "To"
            String[] destinatariosPara = GlobalsReport.TO.split(";");
            // TO is split on semicolons, so two addresses joined by ';' give two recipients. Each
            // piece is parsed by InternetAddress, and a malformed piece throws an AddressException
            // that the catch below only logs.
            int lonPara = destinatariosPara.length;
            List<Address> dirsPara = new ArrayList<Address>();
            for(int i = 0; i < lonPara ; i++){
                dirsPara.add(new InternetAddress(destinatariosPara[i]));
            }
            // Add destination directions
            message.addRecipients(Message.RecipientType.TO, dirsPara.toArray(new Address[0]));
            
            // CC Address (Not necessary)
            if(GlobalsReport.CC != null && !GlobalsReport.CC.equals("")){
                // CC, like BCC below, is added only when the setting is non-null and non-empty,
                // and it is split the same way as TO.
                String[] destinatariosCC = GlobalsReport.CC.split(";");
                int lonCC = destinatariosCC.length;
                List<Address> dirsCC = new ArrayList<Address>();
                for(int i = 0; i < lonCC ; i++){
                    dirsCC.add(new InternetAddress(destinatariosCC[i]));
                }
                // We modify the recipient type to CC
                message.addRecipients(Message.RecipientType.CC, dirsCC.toArray(new Address[0]));   
            }
            
            //CCO Address (Not necessary)
            if(GlobalsReport.CCO != null && !GlobalsReport.CCO.equals("")){
                String[] destinatariosCCO = GlobalsReport.CCO.split(";");
                int lonCCO = destinatariosCCO.length;
                List<Address> dirsCCO = new ArrayList<Address>();
                for(int i = 0; i < lonCCO ; i++){
                    dirsCCO.add(new InternetAddress(destinatariosCCO[i]));
                }
                // We modify the recipient type to BCC
                message.addRecipients(Message.RecipientType.BCC, dirsCCO.toArray(new Address[0]));
            }
            
            // Subject of the mail
            message.setSubject(asunto);
            
            //message body with text/html format 
            message.setContent(mensaje, "text/html");
            
            //send mail
            Transport.send(message);

        } 
        catch (Exception e)  {
            // Whatever the real cause, the same connection message is logged and the exception is
            // dropped.
            logger.error ("Email has not been sent because the connection has not been possible.");
        }
    }
    
    public static synchronized void print(String option, boolean email) throws IOException
    {
        // Only "json" is handled. Any other option matches no case and the call does nothing.
        switch(option){
            case "json": printToJson(Cilantrum.Global.getReportManager().getTestReport(), email);        
        }
    }

} // class IOReport
