/*
 * Keeps the last signed-in account and a per-domain login counter in the "account_info"
 * SharedPreferences. The constructor loads the domain list, or a fixed default list with zero
 * counts when nothing is stored, and orders it by count. recordLoginEmail saves the account, bumps
 * or adds the domain, and writes the whole list back. The list lives in memory in mailList and is
 * persisted as "domain|count" pairs joined by "||".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class EmailAccountHistory {

    /**
     * In-memory domain list: recordLoginEmail mutates it, saveMailList persists it, and
     * getMailList hands it out.
     */
    protected ArrayList<MailEntry> mailList = new ArrayList<MailEntry>();


    private final String separator = "@";
    private final String defaultMails[] = {"qq.com", "163.com", "126.com", "sina.com", "vip.sina.com", "sina.cn", "hotmail.com", "gmail.com", "sohu.com", "139.com", "189.cn"};

    private final String prefsName = "account_info";
    private final String LoginMailList_Key = "LoginMailList";
    private final String Account_Key = "Account";

    private Context context;

    /**
     * Opened lazily by initData, which every preferences read or write calls first.
     */
    private SharedPreferences prefs = null;

    private void initData(){
        if(prefs == null){
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }



    public EmailAccountHistory(Context context){
        this.context = context;
        mailList = loadMailList();
        // Ordering happens only here, so counts raised later by recordLoginEmail do not move an
        // entry until the next construction.
        sortByCount(mailList);
    }

    /********** public method **********/

    public void recordLoginEmail(String email){
        // The full account is stored even when it has no "@", but only addresses with one, whose
        // domain has no "|", update the domain counts.
        saveAccount(email);
        int pos = email.indexOf("@");
        if (pos != -1 && email.indexOf("|", pos + 1) == -1)
        {
            String mailAddress = email.substring(pos + 1, email.length());


            int mailListSize = mailList.size();
            boolean isMailNew = true;
            // Exact, case-sensitive match on the domain text; the first hit is incremented and the
            // loop stops.
            for (int i = 0; i < mailListSize; i++)
            {
                MailEntry entry = mailList.get(i);
                if (mailAddress.equals(entry.address))
                {
                    entry.count++;
                    isMailNew = false;
                    break;
                }
            }

            if (isMailNew){
                mailList.add(new MailEntry(mailAddress, 1));
            }

            // The whole list is rewritten on each recorded login, in its current order.
            saveMailList();
        }
    }

    /**
     * @param account 最近一次保存的邮箱账户。
     */
    private void saveAccount(String account){
        initData();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Account_Key, account);
        editor.commit();
    }

    public String getSavedAccount() {
        initData();
        // Returns an empty string when no account has been recorded.
        return prefs.getString(Account_Key, "");
    }

    public ArrayList<MailEntry> getMailList(){
        // Returns the live list rather than a copy, so a caller's changes reach the next save.
        return mailList;
    }

    /********** private method **********/

    /**存储格式：邮箱地址|登录次数||邮箱地址|登录次数||邮箱地址|登录次数
     * @param list [mail|count, mail|count, ...]
     * @return 拼接字符串
     */
    private String serializeMailList(ArrayList<MailEntry> list)
    {
        String str = "";
        if(list.isEmpty() == false){
            for (MailEntry item : list){
                // Example: [qq.com=3, 163.com=0] builds "qq.com|3||163.com|0||" before the
                // trailing "||" is cut.
                str += item.address + "|" + item.count + "||";
            }
            // Drops the final "||"; an empty list skips this and yields "".
            int pos = str.length() - 2;
            str = str.substring(0, pos);
        }
        return str;
    }

    /**存储格式：邮箱地址|登录次数||邮箱地址|登录次数||邮箱地址|登录次数
     * @param str
     * @return [mail|count, mail|count, ...]
     */
    private ArrayList<MailEntry> convertStringToMailList(String str)
    {
        // When nothing is stored, this returns the built-in domains with zero counts instead of an
        // empty list.
        if (str == null || "".equals(str))
        {
            return defaultMailList();
        }

        ArrayList<MailEntry> convertMailList = new ArrayList<MailEntry>();
        // Splitting on "||" and then on "|" reverses serializeMailList: "qq.com|3||163.com|0"
        // gives qq.com=3 and 163.com=0.
        String[] results = str.split("\\|\\|");
        for (String item : results)
        {
            String[] details = item.split("\\|");
            MailEntry me = new MailEntry(details[0], Integer.valueOf(details[1]));
            convertMailList.add(me);
        }
        return convertMailList;
    }

    /**
     * All defaults start at count 0, so sortByCount leaves them in array order behind any counted
     * entries.
     */
    private ArrayList<MailEntry> defaultMailList(){
        ArrayList<MailEntry> list = new ArrayList<MailEntry>();
        for(String str : defaultMails){
            list.add(new MailEntry(str, 0));
        }
        return list;
    }

    private void saveMailList(){
        initData();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LoginMailList_Key, serializeMailList(mailList));
        editor.commit();
    }

    private ArrayList<MailEntry> loadMailList(){
        initData();

        String str = prefs.getString(LoginMailList_Key, "");
        return convertStringToMailList(str);
    }

    /**
     * Insertion sort that moves entries with a count above zero out of list into sortList in
     * descending count order, then puts them back at the front. Zero-count entries keep their
     * original order. On equal counts the later entry goes first, because the scan stops at the
     * first element whose count is <= the new one. Example: [a=0, b=2, c=5, d=2] becomes [c=5,
     * d=2, b=2, a=0].
     */
    private ArrayList<MailEntry> sortByCount(ArrayList<MailEntry> list){
        ArrayList<MailEntry> sortList = new ArrayList<MailEntry>();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++){
            MailEntry item = list.get(i);
            if(item.count>0){
                int sortLen = sortList.size();
                int j = sortLen;
                for (j = 0; j < sortLen; j++){
                    if(sortList.get(j).count<=item.count){
                        break;
                    }
                }

                sortList.add(j, item);
                // Removing at i shifts later items left, so i and listSize step back and the same
                // index is visited again.
                list.remove(i);
                i--;
                listSize--;
            }
        }
        list.addAll(0, sortList);
        return list;
    }


    /**
     * Non-static inner class, so each entry references its EmailAccountHistory; address and count
     * are public and recordLoginEmail changes count in place.
     */
    public class MailEntry{
        public String address;
        public int count;

        public MailEntry(String an, int c)
        {
            address = an;
            count = c;
        }
    }
}
