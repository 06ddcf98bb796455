package ru.telbeza.core.business.application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileFormatManager;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandBuilderGBeanFactory;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.utils.Translator;

/**
 * Конфигурация, содержащая ассоциации форматов файлов с командами.<br/>
 * Общий список ассоциаций хранится в файле {@link #SHARED_PATH}, а
 * пользовательские изменения - в собственном хранилище конфигурации.
 */
public class CommandAssociationConfig extends ConfigModel {

    /**
     * Путь к файлу общей конфигурации (на все пользовательские аккаунты)
     */
    public static final String SHARED_PATH = System.getProperty("APPLISITE")
            + File.separatorChar + "CommandAssociationConfig_1.xml";

    /**
     * Ключ, под которым идёт рассылка сообщения об изменении какого-либо списка
     * программ по всей ассоциации в целом
     */
    public static final String MODIF_APPLICATION_KEY = "MODIF_APPLICATION";

    /**
     * Ключ, под которым рассылается сообщение об изменениях в ассоциации,
     * которые меняют её общий список, например - удаление или внесение новой
     */
    public static final String MODIF_ASSOCIATION_KEY = "MODIF_ASSOCIATION";

    private static final Logger LOGGER = Logger
            .getLogger(CommandAssociationConfig.class);

    /**
     * The associations as read from the shared file. They are kept apart so a user's list can be
     * reset back to them.
     */
    private Map<AssociationKey, AssociationConfig> sharedAssociationMap_ =
            new HashMap<AssociationKey, AssociationConfig>();
    /**
     * The working set: shared associations merged with the user's own. All lookups and edits go
     * through this map.
     */
    private Map<AssociationKey, AssociationConfig> allAssociationMap_ =
            new HashMap<AssociationKey, AssociationConfig>();

    // Используемые переменные - для более компактной интерпретации/чтения кода
    // Полный список:
    // - "IOProtocol"
    // - "IOFormat_Id"
    // - "Commands"
    // - "Association"
    private static final String IOPROTO_KEY = "IOProtocol";
    private static final String IOFORMAT_ID_KEY = "IOFormat_Id";
    private static final String COMMAND_LIST_KEY = "Commands";
    private static final String FORMAT_ASSOCIATION_KEY = "Association";

    // разновидности конфигурации
    private boolean sharedMode_ = false;
    // запрет на запись в файл при неудачном разборе конфигурации
    private boolean writeEnabled_ = true;
    static {
        // Registers the command builder GBean factory once per class load, before any config is
        // read or written.
        CommandBuilderGBeanFactory.register();
    }

    /**
     * Конструктор конфигурации ассоциаций <b>для конкретного пользователя</b>
     * 
     * @param configStore
     *            путь к каталогу хранения настроек для этого пользователя (и
     *            конкретной ассоциации)
     */
    public CommandAssociationConfig(String... configStore) {
        this(false, configStore);
    }

    /**
     * Конструктор конфигурации ассоциаций
     * 
     * @param sharedMode
     *            true - общий режим, false - режим для конкретного пользователя
     * @param configStore
     *            путь к каталогу хранения настроек для этого пользователя (и
     *            конкретной ассоциации)
     */
    public CommandAssociationConfig(boolean sharedMode,
            String... configStore) {
        this.sharedMode_ = sharedMode;
        // In shared mode the user store is still set, but load and dump then work only on
        // SHARED_PATH.
        setConfigStore(configStore);
    }

    /**
     * Проверка на существование ассоциации
     * 
     * @param protocol
     *            протокол
     * @param format
     *            формат
     * @return true, если ассоциация в списке такая уже есть
     */
    public boolean isAssociationExist(IOProtocol protocol, IOFormat format) {
        return allAssociationMap_.containsKey(new AssociationKey(
                protocol, format));
    }

    /**
     * Добавляет ассоциацию для протокола и формата с заданным списком приложений
     * 
     * @param proto
     *            протокол
     * @param format
     *            формат, ассоциация для которого задаётся
     * @param appList
     *            список приложений для ассоциации
     * @return статус операции; ошибка, если такая ассоциация уже есть
     */
    public Status addAssociation(IOProtocol proto, IOFormat format,
            List<CommandBuilder> appList) {
        if (isAssociationExist(proto, format)) {
            final Status status = Status.fromError(
            		Translator.translate("ANOTHER_ASSOCIATION_EXIST_WITH_THIS_PROTOCOL_AND_FORMAT"));
            return status;
        }
        // The new association is stored with shared=false, so in user mode it is written to the
        // user's store on dump.
        AssociationKey assKey = new AssociationKey(proto, format);
        allAssociationMap_.put(assKey,
                new AssociationConfig(appList, sharedMode_, false));

        // Listeners receive the new key with an association-change message, as opposed to a change
        // to an application list.
        notify(MODIF_ASSOCIATION_KEY, assKey);
        return Status.fromSuccess();
    }
    /**
     * Кладём приложение в конец списка ассоциации
     * @param assKey ключ ассоциации
     * @param command приложение
     */
    public void addApplicationInThisAssociation(AssociationKey assKey, CommandBuilder command) {
        AssociationConfig assConfig = getAssociationConfig(assKey);
        // Editing an association taken from the shared list marks it modified. In user mode it
        // also stops being shared, so dump writes it to the user file.
        if (assConfig.isShared()) assConfig.setModify(true);
        if (!this.sharedMode_) assConfig.setShared(false);
        List<CommandBuilder> list = assConfig.getCommandList();
        // Duplicates are not added, and listeners are notified only when the list actually
        // changed.
        if (!list.contains(command)) {
            list.add(command);
            notify(MODIF_APPLICATION_KEY);
        }
    }
    /**
     * Получает ассоциацию для заданного ключа (протокола и формата)
     * @param protocol протокол, задаваемый ключом
     * @param format формат, задаваемый ключом
     * @return ассоциация
     */
    public AssociationConfig getAssociationConfig(IOProtocol protocol,
            IOFormat format) {
        return getAssociationConfig(new AssociationKey(protocol,
                format));
    }

    /**
     * @param assKey
     *            ключ (пара протокол+формат) ассоциации
     * @return ассоциация по заданному ключу
     */
    public AssociationConfig getAssociationConfig(AssociationKey assKey) {
        AssociationConfig assConf = allAssociationMap_.get(assKey);
        if (assConf == null) {
            // Lookup falls back first to the protocol with the catch-all pseudo format, then to
            // the protocol with no format.
            assConf = allAssociationMap_.get(new AssociationKey(assKey
                    .getProtocol(), FileFormatManager.PSEUDO_FORMAT_ALL));
            if (assConf == null) {
                assConf = allAssociationMap_.get(new AssociationKey(assKey
                        .getProtocol(), null));
                if (assConf == null) {
                    // When nothing matches, a fresh empty config is returned that is not stored in
                    // the map, so edits to its list are not kept.
                    return new AssociationConfig(new ArrayList<CommandBuilder>(0),
                            false, false);
                }

            }

        }
        return assConf;
    }

    /**
     * Получить список команд для комбинации протокола и соответствующего ему
     * формата
     * 
     * @param protocol
     *            протокол
     * @param format
     *            формат, ассоциация для которого задаётся
     * @return список команд для данной ассоциации протокола и формата
     */
    public List<CommandBuilder> getCommandListAssociation(IOProtocol protocol,
            IOFormat format) {
        return getCommandListAssociation(new AssociationKey(protocol,
                format));
    }

    /**
     * Получить список команд для заданной по ключу ассоциации
     * 
     * @param assKey
     *            ключ (пара протокол+формат) ассоциации
     * @return список команд для данной ассоциации
     */
    public List<CommandBuilder> getCommandListAssociation(AssociationKey assKey) {
        AssociationConfig assConf = getAssociationConfig(assKey);
        return assConf.getCommandList();
    }

    /**
     * Восстановить в данной ассоциации список 'общих' значений (качественно -
     * списка, который работает вне зависимости от условия 'sharedMode' при
     * загрузке настроек)
     * 
     * @param assKey
     *            ключ (пара протокол+формат) ассоциации, которую требуется
     *            восстановить/сбросить
     */
    public void resetSharedCommandList(AssociationKey assKey) {
        // восстановление можно (теоретически) проводить, только при условии
        // отсутствия в списках нашего AssociationKey null'ов
        AssociationConfig assConfig = allAssociationMap_.get(assKey);
        // The shared copy is used as the reset source. The assignment below hands over a copy of
        // that list, not the same list object.
        AssociationConfig sharedAssConfig = sharedAssociationMap_.get(assKey);
        if (assConfig != null && sharedAssConfig != null) {
            assConfig.setShared(true);
            assConfig.setModify(false);
            assConfig
                    .setCommandList(new ArrayList<CommandBuilder>(sharedAssConfig.getCommandList()));
            notify(MODIF_APPLICATION_KEY);
        }
    }

    /**
     * Удалить ассоциацию
     * 
     * @param newAssKey
     *            ключ (пара протокол+формат) ассоциации, которую требуется
     *            удалить
     */
    public void removeAssociation(AssociationKey newAssKey) {
        Iterator<AssociationKey> it = allAssociationMap_.keySet()
                .iterator();
        while (it.hasNext()) {
            AssociationKey assKey = it.next();
            if (assKey.equals(newAssKey)) {
                AssociationConfig assConfig = getAssociationConfig(assKey);
                // In user mode a shared association is never removed; only the user's own
                // associations go. Only the first match is removed.
                if (sharedMode_ || !assConfig.isShared()) {
                    it.remove();
                    notify(MODIF_ASSOCIATION_KEY);
                    return;
                }
            }
        }
    }

    /**
     * Удалить из ассоциации указанное приложение
     * 
     * @param newAssKey
     *            ключ (пара протокол + формат) ассоциации
     * @param command
     *            приложение, которое требуется удалить
     */
    public void removeApplication(AssociationKey newAssKey, CommandBuilder command) {

        for (AssociationKey assKey : allAssociationMap_.keySet()) {
            if (assKey.equals(newAssKey)) {
                AssociationConfig assConfig = getAssociationConfig(assKey);
                // Same flag rule as when adding: a shared entry becomes modified, and in user mode
                // it becomes user-owned. Listeners are notified even if the command was not in the
                // list.
                if (assConfig.isShared()) assConfig.setModify(true);
                if (!this.sharedMode_) assConfig.setShared(false);
                List<CommandBuilder> list = assConfig.getCommandList();
                list.remove(command);
                notify(MODIF_APPLICATION_KEY);
            }
        }


    }

    /**
     * Получние ключей для всех в данной конфигурации ассоциаций
     * 
     * @return коллекция всех ключей
     */
    public Set<AssociationKey> getFormatAssociation() {
        // This is the live key set of the working map, not a copy.
        return allAssociationMap_.keySet();
    }

    /**
     * @param protocol
     *            протокол
     * @param format
     *            формат, ассоциация для которого задаётся
     * @return первая команда из списка ассоциации, или null, если
     *         ассоциированных команд нет
     */
    public CommandBuilder getFirstApplication(IOProtocol protocol,
            IOFormat format) {
        List<CommandBuilder> list = getCommandListAssociation(
                protocol, format);
        // Returns null for an empty list. The list is never null when it comes through
        // getAssociationConfig.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Передвинуть команду на позицию выше в списке ассоциированных команд по
     * протоколу и формату
     * 
     * @param assKey
     *            ключ ассоциации
     * @param cmd
     *            команда, которую надо переместить
     */
    public void upApplicationForTheFormat(AssociationKey assKey,
            CommandBuilder cmd) {
        AssociationConfig assConfig = getAssociationConfig(assKey);
        List<CommandBuilder> list = assConfig.getCommandList();
        int index = list.indexOf(cmd);
        // The first element, or a command not in the list (index -1), is left unchanged.
        if (index > 0) {
            if (assConfig.isShared())
                assConfig.setModify(true);
            if (!this.sharedMode_)
                assConfig.setShared(false);
            list.remove(cmd);
            // Removing before inserting keeps the index valid. For example, with [A,B,C], moving C
            // (index 2) gives [A,C,B].
            list.add(index - 1, cmd);
            notify(MODIF_ASSOCIATION_KEY);
        }
    }

    /**
     * Передвинуть команду на позицию ниже в списке ассоциированных команд по
     * протоколу и формату
     * 
     * @param assKey
     *            ключ ассоциации
     * @param cmd
     *            команда, которую надо переместить
     */
    public void downApplicationForTheFormat(AssociationKey assKey,
            CommandBuilder cmd) {
        AssociationConfig assConfig = getAssociationConfig(assKey);
        List<CommandBuilder> list = assConfig.getCommandList();
        int index = list.indexOf(cmd);
        // The last element is not moved. For example, with [A,B,C], moving A (index 0) gives
        // [B,A,C].
        if (index < list.size() - 1) {
            if (assConfig.isShared())
                assConfig.setModify(true);
            if (!this.sharedMode_)
                assConfig.setShared(false);
            list.remove(cmd);
            list.add(index + 1, cmd);
            notify(MODIF_ASSOCIATION_KEY);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status dump() {
        // After a failed load the store is never written, so a file that could not be parsed is
        // not overwritten with a partial list.
        if (!writeEnabled_)
            return Status
                    .fromError("Dump is currently disabled on purpose because of a previous load error");

        List<GBeanI> associationList = new ArrayList<GBeanI>();

        for (AssociationKey assKey : allAssociationMap_.keySet()) {
            IOFormat format = assKey.getFormat();
            IOProtocol protocol = assKey.getProtocol();
            AssociationConfig assConfig = getAssociationConfig(assKey);

            // Shared mode writes every association. User mode writes only those that are not
            // shared, meaning new or changed ones.
            if (sharedMode_ || !assConfig.isShared()) {
                List<CommandBuilder> cmdList = assConfig.getCommandList();
                GBean association = new GBean();
                association.setString(IOPROTO_KEY, protocol.getName());
                // An association without a format is written with an empty format id.
                String formatName = "";
                if (format != null)
                    formatName = format.getName();
                association.setString(IOFORMAT_ID_KEY, formatName);
                association.setList(COMMAND_LIST_KEY, cmdList);
                associationList.add(association);
            }
        }
        // Shared mode writes only the shared file and never the user store.
        if (sharedMode_) {
            // dump in the shared file
            VersionedGBeanWriter writer = new VersionedGBeanWriter();
            writer.init(SHARED_PATH);
            GBeanI gbean = new GBean();
            gbean.setList(FORMAT_ASSOCIATION_KEY, associationList);
            try {
                writer.dumpGBean(gbean);
            } catch (IOException e) {
                return Status.fromException(e);
            }
            return Status.fromSuccess();
        }
        // not shared mode
        if (associationList.size() > 0) {
            setProperty(FORMAT_ASSOCIATION_KEY, associationList);
            return super.dump();
        }
        // associationList is empty
        try {
            // If no user entries remain, the user config file is removed rather than saved empty.
            destroy();
        } catch (IOException e) {
            LOGGER.error("Cannot delete config file.", e);
            return Status.fromException(e);
        }
        return Status.fromSuccess();
    }

    /**
     * Загрузка общих и пользовательских ассоциаций
     * 
     * @param context
     *            контекст
     * @return status
     */
    public Status load(ContextI context) {
        // Both maps are cleared first, so a reload never mixes with earlier state.
        sharedAssociationMap_.clear();
        allAssociationMap_.clear();

        VersionedGBeanReader reader = new VersionedGBeanReader();
        Status initStatus = reader.init(SHARED_PATH);

        // Initialize GBeans only if file exists or we have 'RESOURCE_NOT_FOUND'
        if (initStatus.hasFailed() && initStatus.getErrorType() != Status.RESOURCE_NOT_FOUND) {
            writeEnabled_ = false;
            return initStatus;
        }

        // A missing shared file (RESOURCE_NOT_FOUND, tolerated above) gives no shared association.
        List<GBeanI> sharedAssociationList = new ArrayList<GBeanI>();
        if (initStatus.isOK()) try {
            // Any IO error here also disables writing, for the same reason as above.
            sharedAssociationList = reader.loadGBean().getList("Association");
        } catch (IOException e) {
            writeEnabled_ = false;
            return Status.fromException(e);
        }

        // work with the shared association
        Status st = loadAssociations(sharedAssociationList, context);
        // Only the failure status is passed on; any success becomes a plain success.
        return st.hasFailed() ? st : Status.fromSuccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModelID() {
        return "default_1";
    }

    /**
     * @return true, если режим записи/сохранения настроек активен
     */
    public boolean isWriteEnabled() {
        return this.writeEnabled_;
    }

    /**
     * @return true, если данная конфигурация рассчитана на редактирование
     *             общесистемных/общепользовательских ассоциаций
     */
    public boolean isSharedMode() {
        return this.sharedMode_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setEmptyProperties() {
        // nothing more to do...
    }

    /**
     * Загрузка списка ассоциаций
     * 
     * @param sharedAssociationList
     *            список общепользовательских ассоциаций
     * @param context
     *            контекст
     * @return status
     */
    private Status loadAssociations(List<GBeanI> sharedAssociationList,
            ContextI context) {
        for (GBeanI gbean : sharedAssociationList) {
            String formatId = gbean.getString(IOFORMAT_ID_KEY);
            String protoId = gbean.getString(IOPROTO_KEY);
            List<CommandBuilder> cmdList = gbean.getList(COMMAND_LIST_KEY);
            // terrible hack
            for (CommandBuilder commandBuilder : cmdList) {
                if (commandBuilder != null) {
                    // Each command is refreshed from the current context before use. Null entries
                    // in the stored list are skipped.
                    commandBuilder.updateFromContext(context);
                }
            }
            // end of hack
            IOProtocol proto = IOBuilder.instance().getProtocol(
                    protoId);
            if (proto == null) {
                // If the stored protocol id is not a registered name, it is tried again after
                // translation.
                proto = IOBuilder.instance().getProtocol(
                		Translator.translate(protoId));
            }
            if (proto == null) {
                LOGGER.warn("Unknown protocol in shared associations: " + protoId);
                // In shared mode the file is not rewritten without this entry.
                if (sharedMode_)
                    writeEnabled_ = false;
                continue;
            }

            IOFormat format = proto.buildFormat(formatId);
            AssociationKey assKey = new AssociationKey(
                    proto, format);
            // The shared map keeps the list as read. The working map gets its own copy, so user
            // edits do not change the shared reference list.
            sharedAssociationMap_.put(assKey, new AssociationConfig(
                    cmdList, true, false));
            allAssociationMap_.put(assKey, new AssociationConfig(
                    new ArrayList<CommandBuilder>(cmdList),
                    true, false));
        }
        // not in shared mode only
        if (!this.sharedMode_) {
            // User entries are loaded only after the shared ones, because merging needs the shared
            // lists already in the working map.
            Status st = super.load();
            if (st.hasFailed()) {
                // A missing user file just means the user has no overrides, which counts as
                // success.
                if (st.getErrorType().equals(ru.telbeza.core.foundation.common.Status.RESOURCE_NOT_FOUND)) {
                    LOGGER.info("No user-defined associations");
                    return Status.fromSuccess();
                }
                return st;
            }
            List<GBeanI> userAssociationList =
                (List<GBeanI>) getProperty(FORMAT_ASSOCIATION_KEY);

            // initialize the association with the contents of user
            if (userAssociationList != null) {
                for (GBeanI gbean : userAssociationList) {
                    boolean shared = false;
                    boolean modify = false;
                    String formatId = gbean.getString(IOFORMAT_ID_KEY);
                    String protoId = gbean.getString(IOPROTO_KEY);
                    List<CommandBuilder> userCmdList = gbean
                            .getList(COMMAND_LIST_KEY);
                    // terrible hack, again
                    for (CommandBuilder commandBuilder : userCmdList) {
                        if (commandBuilder != null) {
                            commandBuilder.updateFromContext(context);
                        }
                    }
                    // end of hack
                    IOProtocol proto = IOBuilder.instance()
                            .getProtocol(protoId);
                    // User entries whose protocol is unknown are dropped silently, with no
                    // translated retry as in the shared load.
                    if (proto != null) {
                        IOFormat format = proto.buildFormat(formatId);
                        AssociationKey assKey = new AssociationKey(
                                proto, format);
                        List<CommandBuilder> userList = new ArrayList<CommandBuilder>();

                        // A key the shared file does not know is taken over as is and stays
                        // user-owned (shared=false).
                        if (!allAssociationMap_.containsKey(assKey)) {
                            // the association exists only in the user list
                            userList = userCmdList;
                        } else {
                            shared = true;
                            modify = false;
                            // copy the general command list
                            List<CommandBuilder> sharedList = new ArrayList<CommandBuilder>(
                                    allAssociationMap_.get(assKey)
                                            .getCommandList());
                            // add new elements from the user list
                            for (int i = 0; i < userCmdList.size(); i++) {
                                CommandBuilder cmdBuilder = userCmdList.get(i);
                                userList.add(cmdBuilder);
                                // Stays shared only while each user command is at the head of what
                                // remains of the shared list. For example, shared [A,B,C] with
                                // user [A,B] stays shared and gives [A,B,C]; user [B] is modified
                                // and gives [B,A,C].
                                if (sharedList.indexOf(cmdBuilder) != 0) {
                                    shared = false;
                                    modify = true;
                                }
                                // Removing the consumed command means the shared commands left
                                // over are appended once, after the user's order.
                                sharedList.remove(cmdBuilder);
                            }
                            // add the rest of general list
                            for (int i = 0; i < sharedList.size(); i++) {
                                userList.add(sharedList.get(i));
                            }
                        }
                        // This replaces the shared-derived entry with the merged list, so the
                        // user's order wins.
                        allAssociationMap_.put(assKey,
                                new AssociationConfig(userList, shared,
                                        modify));
                    }
                }
            }
        }
        return Status.fromSuccess();
    }

    // Ассоциация
    /**
     * Конфигурация одной ассоциации: список команд и признаки того, что она
     * взята из общего списка и что она изменена
     */
    public static class AssociationConfig {
        private List<CommandBuilder> commandList_;
        private boolean shared_;
        private boolean modify_;

        public AssociationConfig(List<CommandBuilder> commandList,
                boolean shared, boolean modify) {
            this.commandList_ = commandList;
            this.shared_ = shared;
            this.modify_ = modify;
        }

        public List<CommandBuilder> getCommandList() {
            return commandList_;
        }

        public void setCommandList(List<CommandBuilder> list) {
            this.commandList_ = list;
        }

        public void setShared(boolean shared) {
            this.shared_ = shared;
        }

        public void setModify(boolean modify) {
            this.modify_ = modify;
        }

        public boolean isShared() {
            return shared_;
        }

        public boolean isModify() {
            return modify_;
        }
    }

    // Ключ
    /**
     * Ключ ассоциации: пара протокол + формат (формат может отсутствовать).
     * Упорядочивается по строковому представлению.
     */
    public static class AssociationKey implements Comparable<AssociationKey> {
        private IOProtocol protocol_;
        private IOFormat format_;

        public AssociationKey(IOProtocol proto, IOFormat format) {
            this.protocol_ = proto;
            this.format_ = format;
        }

        public IOProtocol getProtocol() {
            return protocol_;
        }

        public IOFormat getFormat() {
            return format_;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AssociationKey) {
                AssociationKey newAssKey = (AssociationKey) obj;
                if (this.getProtocol().equals(newAssKey.getProtocol())) {
                    // Two null formats, or the same instance, are equal. A key with a null format
                    // never equals one that has a format.
                    if (this.getFormat() == newAssKey.getFormat()) {
                        return true;
                    } else if (this.getFormat() != null
                            && this.getFormat().equals(newAssKey.getFormat())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            int protocolHash = protocol_.hashCode();
            if (format_ != null) {
                // The hash uses the format name, so formats that are equal must also have the same
                // name for map lookups to find them.
                int formatHash = format_.getName().hashCode();
                return protocolHash ^ formatHash;
            } else {
                return protocolHash;
            }
        }

        @Override
        public String toString() {
            StringBuffer builder = new StringBuffer(protocol_.getName());
            if (format_ != null) {
                builder.append(" - ");
                builder.append(format_.getName());
            }
            return builder.toString();
        }

        public int compareTo(AssociationKey other) {
            String thisValue = this.toString();
            String oValue = other.toString();
            // Ordering is by the "protocol - format" text, or just the protocol name when there is
            // no format.
            return thisValue.compareTo(oValue);
        }
    }
}
