/*
 * Fills the shared text fields inherited from Strings with Indonesian user-interface wording. The
 * wording covers login and account screens, trading, clans, skills, quests, chat and the death and
 * tip screens. All the work is in the one static method loadStrings, which only assigns values:
 * single literals, chained assignments that give several fields one value, and arrays of labels.
 * The fields are static, so code reading them gets the text from the most recent call. One step
 * depends on order: textParts is built from questMessages, so that array must be filled first.
 */
package unnamed;

/**
 * Declared final and adds no fields of its own. Each name assigned below is a static field reached
 * through Strings, because an unqualified name inside a static method cannot refer to an instance
 * field.
 */
public final class TextLoader extends Strings{
    /**
     * Takes no input and returns nothing, and it can be called more than once. Every value is a
     * literal or is built from literals, so a repeat call stores equal text. Arrays are created
     * anew on each call, so a reference kept from an earlier call still points at the old array.
     */
    public static void loadStrings()
    {
        changeServerPrompt = "Apakah Anda ingin mengubah server?";
        readyMessage = "Pergi ke Whis (Beerus Planet) untuk mempelajari keterampilan";
        doneMessage = "Saat mencapai kemahiran maksimum, pergi ke Whis (Beerus Planet) untuk meningkatkan keterampilan Anda";
        proficiency = "Kecakapan";
        deleteAccount = "Delete account";
        questionText = "Saat menjual dengan sukses, Anda akan menerima Ruby non Gem. Apakah Anda ingin melanjutkan menyerahkan?";
        collectionBook = "Buku koleksi";
        noMoney = "Uang tidak";
        confirmSelectItem = "Yakin ingin memilih barang ini ?";
        level = "Tingkat";
        slideTo = "bergeser ke";
        headerText = "Hasil angka keberuntungan";
        whoToChoose = "Siapa yang harus dipilih";
        notice = "Pemberitahuan";
        autoRebirth = "Auto terlahir kembali";
        autoFunction = "Auto fungsi";
        resetPrompt = "Apakah kamu yakin fusion selamanya dengan muridmu? Kamu akan kehilangan muridmu dan perlengkapan semua murid, dan semua power muridmu kan ditambahkan ke potensial anda";
        menuLabel5 = "Fusion selama-lamanya";
        // menuLabel4 is set first and its value is passed left to fusionDance, so both fields hold
        // the same String. Its trailing space is part of the value, and trimming the literal
        // changes both fields.
        fusionDance = menuLabel4 = "Fusion dance ";
        enterFullInfo = "Masukkan informasi lengkap";
        continueLabel = "Terus";
        // menuLabel3 down to menuLabel0 are assigned in descending order. The order has no effect,
        // because each takes its own literal.
        menuLabel3 = "Pulang";
        classLabel = statusLabel = "Status";
        menuLabel2 = "Serang";
        menuLabel1 = "Lindungi";
        menuLabel0 = "Ikut";
        disciple = "Murid";
        connectFailed = "Koneksi gagal, harap coba kembali";
        lowGraphics = "Grafik rendah";
        highGraphics = "Grafik tinggi";
        download = "Download";
        deleteDataWarning = "Kamu harus manghapus data ketika data game error. Setelah selesai manghapus, kamu harus download data lagi untuk bermain.";
        // One literal is shared by three fields, so changing this text changes all three.
        // cancelBtn further down holds equal text but is assigned separately and would not follow
        // an edit here.
        cancel = cancelLabel = cancelText = "Batal";
        pleaseDownloadData = "Harap download data untuk main";
        upgradeStart = "Abracadabra...";
        confirmed = "Selamat sayangku";
        declined = "Semoga beruntung lain kali sayangku";
        futureGemPrompt = "Apakah kamu ingin ke masa depan dengan 1 gem?";
        increaseSpeed = "Naikkan kecepatan";
        // analogA, analogB and analogC get equal text but are separate fields, so any one can be
        // reworded without touching the others.
        analogA = "Analog";
        analogB = "Analog";
        analogC = "Analog";
        codeTitle = "Persediaan Sandi";
        enterSecurityPassword = "Masukkan password keamanan";
        codeLengthError = "Password keamanan harus berupa 6 angka";
        enterPhoneOrEmail = "Harap masukkan nomor HP atau email, kemudian masukkan password untuk membuat account baru";
        switchAccountWarning = "Kamu akan kehilangan account kamu selamanya jika kamu berganti ke account yang lain. Apakah kamu setuju?";
        registerProtectAccount = "Daftar untuk melindungi account";
        rechargeQuestHint = "Kamu harus menyelesaikan misi mencari Dragon Ball bintang 6 untuk recharge";
        forumAndBuyGems = "Forum and Beli lebih gems";
        buyMoreGems = "Beli lebih gems";
        emptyListText = "Tidak ada item untuk dibeli";
        scrollTopHint = "Tekan atas untuk mendapatkan lebih banyak";
        scrollBottomHint = "Tekan bawah untuk mendapatkan lebih banyak";
        pageLabel = "Halaman";
        speedUpLabel = "Ke atas";
        // The embedded \n splits each of these labels into a first and a second line. startLabel
        // and stopLabel differ only in the word after the break.
        startLabel = "Serahkan dengan\ngold";
        giveWithGem = "Beri dengan gem";
        giveWithGold = "Beri dengan gold";
        stopLabel = "Serahkan dengan\ngem";
        collectLabel = "Batal\nmenyerahkan";
        claimLabel = "Ambil\nuang";
        tradeAcceptedLabel = "Terjual";
        tradeOfferedLabel = "Menjual";
        // surrender and msgMode17 receive one shared value. The same chaining pattern puts other
        // msgMode fields alongside a descriptive name throughout the method.
        surrender = msgMode17 = "Serahkan";
        swara1 = "Swara";
        swara2 = "Swara";
        noItemsText = "Tidak ada musuh";
        rankingTitle = "Peringkat";
        activePoint = " Active point ";
        registering = "Mendaftar";
        messageSentWait = "Pesan terkirim, harap tunggu konfirmasi";
        messageFailed = "Pesan tidak bisa dikirim. Harap periksa account anda dan mulai kembali game-nya";
        extraUseLabel = "User untuk\nmurid";
        messageSent = "Pesan terkirim";
        messageCannotSend = "Pesan tidak bisa dikirim";
        predictedMessageSuccess = "Selamat, kamu baru saja berhasil mengirim pesan yang diprediksi.";
        messageSendFailed = "Pengiriman pesan gagal.";
        passwordSixLetters = "Password harus sepanjang 6 karakter (huruf)";
        invalidNumber = "Masukkan nomor untuk password pribadi saja";
        chooseAccount = "Pilih akun";
        missingUserText = "Email atau nomor HP tidak dimasukkan";
        passwordMissing = missingPasswordText = "Password tidak dimasukkan";
        accountNameLength = "Nama account harus lebih panjang dari 5 karakter";
        phoneInvalid = "Nomor HP tidak berlaku. Harap masukkan dengan format berikut: 0912345678 atau 84918765432";
        emailInvalid = "Email tidak berlaku. Harap masukkan seperti format berikut: yournamehere@yahoo.com atau yournamehere@gmail.com";
        registerNewAccount = "Daftarkan account\nbaru\n";
        chooseServer = "Pilih\nserver";
        forgotPass = "Lupa pass\n";
        passwordLabel = "Password";
        
        // messageTitle and msgMode8 share the literal. messageTabs just below repeats the same
        // word as a separate String inside a two-slot array whose second slot is blank.
        messageTitle = msgMode8 = "Pesan";
        messageTabs = new String[]{
            "Pesan",
            ""
        };
        noMessages = "Tidak ada pesan";
        cancelProtectPrompt = "Apakah kamu ingin membatalkan fungsi perlindungan account";
        recoverHint = "Harap periksa informasi account dengan baik untuk me-recover account. Jika lupa password\n";
        phoneLabel = "Nomor HP";
        emailLabel = "Email";
        accLabel = "Acc";
        pwdLabel = "Pwd";
        recoverWebsite = "Untuk me-recover password harap kunjungi website http://account.example/matkhau";
        appName = "Dragon Ball";
        labelPlayer = msgMode10 = "Karakter";
        // In a chain, each assignment yields the value it stored. The rightmost field, msgMode20,
        // is set first, and the other three receive the same reference.
        account = labelLocation = userLabel = msgMode20 = "Account";
        accountServer = "Server account";
        charNameMissing = "Nama karakter tidak dimasukkan";
        charNameShort = "Nama karakter terlalu pendek";
        charNameTooLong = "Nama karakter tidak bisa lebih dari 15 huruf";
        charName = "Nama karakter";
        login = "Masuk";
        loginAlt = "Masuk";
        register = "Daftar";
        revenge = "Balas dendam";
        waitingText = loading = "Harap tunggu";
        connecting = "Menyambung";
        downloading = "Downloading ";
        errorRestart = "Error! Harap ulang kembali game.";
        errorText = "Error!";
        changeZone = "Ubah zona";
        msgMode3 = "Pilih zona";
        forumWebsite = "Website\nforum";
        categoryLabel0 = serverLabel = "Server";
        
        // Three slots, where the last two end in a colon so that a value can follow each one.
        raceHairLabels = new String[]{"", "Planit:", "Rambut:"};
        // races and mapNames are two names for one array object, not two copies. Writing races[1]
        // also changes mapNames[1].
        races = mapNames = new String[]{"Earth", "Namekian", "Saiyan"};
        // Ten entries. Code that picks an option by position depends on this order, so inserting
        // an entry shifts the index of every later one.
        actionOptions = new String[]{
            "Tantangan",
            "Praktek",
            "PK",
            "Tambah teman",
            "Undang clan",
            "Recover",
            "Informasi",
            "Chat pribadi",
            "Undang ke clan",
            "Blok undangan ke clan"
        };
        // Each inner pair splits one label into two parts, with a hyphen where a word is broken,
        // e.g. {"Inven-", "tory"}. A one-word label leaves its second part empty.
        tabsA = new String[][]{
            {"Quest", ""},
            {"Inven-", "tory"},
            {"Skill", ""},
            {"Func-", "tion"}
        };
        // The same pairs as tabsA, with {"Clan", ""} inserted fourth, giving five. "Func-"/"tion"
        // therefore moves from index 3 to index 4.
        tabsB = new String[][]{
            {"Quest", ""},
            {"Inven-", "tory"},
            {"Skill", ""},
            {"Clan", ""},
            {"Func-", "tion"}
        };
        // tabsC and extraEntriesAll refer to the same outer array, so editing an entry through
        // either name is visible through both.
        tabsC = extraEntriesAll = new String[][]{
            {"Dis-", "ciple"},
            {"Status", ""},
            {"Inven-", "tory"}
        };
        // tabsD repeats the first two pairs of tabsC as separately created arrays. Editing tabsC
        // leaves tabsD and extraEntryAlt unchanged.
        tabsD = extraEntryAlt = new String[][]{
            {"Dis-", "ciple"},
            {"Status", ""}
        };
        // Ten slots, of which only the first five carry text. The remaining five are blank, which
        // keeps the array length at ten.
        shortcutsQWERT = new String[]{
            "Tambah\nQ",
            "Tambah\nW",
            "Tambah\nE",
            "Tambah\nR",
            "Tambah\nT",
            "",
            "",
            "",
            "",
            ""
        };
        // Same layout as shortcutsQWERT, with the digits 7, 8, 9, 1 and 3 in the first five slots.
        // For example, index 0 holds 7 here where shortcutsQWERT holds Q, and index 4 holds 3
        // where it holds T.
        shortcutsNumbers = new String[]{
            "Tambah\n7",
            "Tambah\n8",
            "Tambah\n9",
            "Tambah\n1",
            "Tambah\n3",
            "",
            "",
            "",
            "",
            ""
        };
        techNoPoint = "Teknik seranganmu tidak menambah point";
        senzuEmpty = "Senzu Bean habis. Datang kembali untuk mengambil lagi";
        alreadyHere = "Kamu sudah di daerah ini";
        // Must be assigned before textParts just below, which reads indexes 0 to 4 of this array.
        // If this assignment moved after it, textParts would be built from whatever questMessages
        // held before. Traced through: textParts[1] becomes " di ", and textParts[3] joins entries
        // 3 and 4 with ", ", giving one sentence.
        questMessages = new String[]{
            "Fenemukan",
            "di",
            "untuk menerima quest.",
            "Kamu telah menyelesaikan semua quest di versi ini",
            "harap menunggu versi yang akan datang."
        };
        // The quest panel's hint while no quest is taken reads textParts[0], the NPC, [1], the map
        // and [2]; [3] is shown once every quest is done.
        textParts = new String[]{questMessages[0] + " ", " " + questMessages[1] + " ", " " + questMessages[2],
                questMessages[3] + ", " + questMessages[4]};
        // Four entries. Only the last holds an embedded \n, which splits the revive choice and its
        // gem cost onto two lines.
        deathOptions = new String[]{
            "Darah habis",
            "Tunggu",
            "Kembali ke rumah",
            "Revive sekarang\n(1 gem)"
        };
        // Seventeen entries, several of which read as halves of one sentence. Indexes 10 and 11,
        // for instance, both belong to the Senzu tree tip, so reordering can separate the halves.
        tips = new String[]{
            "Minta dari teman clanmu",
            "Semua skill bisa dipelajari dengan gratis di Kame-Sennin",
            "Jika kamu mempunya potential points yang cukup",
            "Kamu tidak bisa terbang atau menggunakan skill jika KI habis",
            "Serang monster dengan teman clan akan mendapatkan potential points lebih daripada latihan sendiri",
            "Berlatih bersama teman di zona yang tepat akan memberi potential points lebih daripada menyerang monster",
            "Saat diupgrade",
            "Senzu bean akan mengisi lebih banyak HP dan KI",
            "Log in setiap hari untuk mendapatkan Gem gratis",
            "Paha ayam akan mengisi HP dan KI sebanyak 100%. Tomat mengisi 100% KI. Wortel mengisi 100% HP.",
            "Pohon Senzu Bean akan berbuah secara berkala",
            "meskipun kamu offline",
            "Jika kamu tidak log in dalam 3 hari",
            "powermu akan menurun karena kemalasanmu",
            "Kekuatanmu akan berkurang saat menyerang monster",
            "tapi akan bertambah jika kamu berhenti",
            "Kehabisan Gem? Cari NPC Bora"
        };
        classJoinQuest = "Setelah bergabung di kelas, kamu akan menerima quest dari Kepala Sekolah";
        serialNumber = "Nomor seri";
        cardCode = "Kode kartu";
        payVina = "Pay Vina, Mobi, Viettel, VTC";
        cardPayment = "Kartu bayar";
        enterSerial = "Harap masukkan nomor seri";
        enterCardCode = "Harap masukkan kode kartu";
        bil = "bil";
        mil = "mil";
        menu = "Menu";
        // closeLabel and CLOSE share one value. The same pattern pairs exit with EXIT and done
        // with DONE below.
        closeLabel = CLOSE = "Tutup";
        clear = "Clear";
        next = "Lanjut";
        useLabel = "Pakai";
        // yes and no each set three fields with one literal, so rewording the confirm buttons is a
        // one-line change for each.
        yes = yesLabel = yesText = "Ya";
        no = noLabel = noText = "Tidak";
        exit = EXIT = "Keluar";
        messageLabel = clanNoticeLabel = "Chat";
        okLabel = okButton = okText = "OK";
        remember = "Ingat";
        acceptLabel = acceptChoiceLabel = "Terima";
        cancelBtn = "Batal";
        chooseLabel = "Pilih";
        enter = "Enter";
        newCharacter = "Karakter baru";
        backLabel = BACK = backButton = "Kembali";
        // Each of these two lines sets three fields. The unit words stay lowercase, unlike most
        // labels.
        gold = goldUnit = quantityUnit = "gold";
        gem = gemUnit = altQuantityUnit = "gem";
        ruby = "ruby";
        pkPointYours = "PK Point kamu adalah";
        attacksYou = "menyerangmu";
        lowEnergyMessage = "Tidak cukup KI";
        youReceive = "Kamu menerima";
        youLearned = "Kamu telah mempelajari";
        friend = msgMode11 = "Teman";
        enemy = msgMode16 = "Musuh";
        noFriend = "Tidak ada teman";
        worldChat = "World chat";
        changeFlag = msgMode18 = "Ganti bendera";
        choice = msgMode19 = "Pilihan";
        increaseResolution = "Naikkan resolusi (device kuat)";
        decreaseResolution = "Turunkan resolusi (device lemah)";
        categoryLabel2 = mailCategory = msgMode23 = "Kabar Server";
        specialAura = "Aura khusus";
        powerAura = "Aura daya";
        smallScreen = "Layar kecil";
        bigScreen = "Layar besar";
        chest = msgMode2 = "Peti";
        // Another label split into two parts, using the same layout as the tab arrays above. The
        // one-word labels here leave the second slot blank.
        mainEntryA = new String[]{
            "Peti",
            ""
        };
        // commonEntry and firstTabLabels share this array. Likewise, defaultItemB shares with
        // secondTabLabels and defaultItemC with singleTabLabels.
        commonEntry = firstTabLabels = new String[]{
            "Inven-",
            "taris"
        };
        playEntryA = new String[]{
            "mengga-",
            "bungkan"
        };
        shopEntryA = new String[]{
            "Peta",
            ""
        };
        defaultItemB = secondTabLabels = new String[]{
            "membe-",
            "rikan"
        };
        defaultItemC = singleTabLabels = new String[]{
            "mene-",
            "rima"
        };
        settingsEntryA = new String[]{
            "Zona",
            ""
        };
        zone = "Zona";
        msgMode4 = hintText = "Peta";
        receiveItem = "Terima item";
        receive = "Terima";
        receiveAll = "Terima semua";
        pointToSearch = "Pergi ke titik berkedip di peta untuk pencarian";
        // The three race notices each end in \n, so any text placed after one starts on a new
        // line. Each notice also feeds a raceRequirement field numbered 0, 1, 2, following the
        // order of races.
        earthOnly = raceRequirement0 = "Hanya untuk Bumi\n";
        namekOnly = raceRequirement1 = "Hanya untuk Namekian\n";
        saiyanOnly = raceRequirement2 = "Hanya untuk Saiyan\n";
        powerNeeded = "Power dibutuhkan";
        yourPower = "Power kamu";
        used = "Dipakai";
        place = "tempat";
        skillUpgradeLabel = "Upgrade";
        upgrading = "Sedang mengupgrade";
        skillUseLabel = "Tambahkan\nShort cut";
        inPlace = "di\ntempat";
        moveLabel = "Pindahkan ke peti";
        moveToChestAgain = "Pindahkan ke peti";
        chatLabel = "Chat";
        missed = "Meleset";
        donate = "Sumbang";
        receiveLabel = "Terima";
        doubleTap = "Tekan dua kali";
        canHarvest = "Bisa memanen";
        // Both prompts end with an open parenthesis, so they are fragments that need more text
        // appended after them.
        pressYToReceive = "Tekan Y untuk terima (";
        pressHashToReceive = "Tekan # untuk terima (";
        restartGame = "Harap ulangi game";
        stateOnLabel = "Online";
        stateOffLabel = "Offline";
        replyLabel = "Berteman";
        chatTitle = "Chat dengan pemain";
        chatTo = "Chat dengan";
        capsuleDonate = "Capsule Donate";
        personalCapsule = "Personal Capsule";
        clanCapsule = "Clan's Capsule";
        giveBean = "Berikan bean";
        receiveBean = "Terima bean";
        requestBean = "Minta bean";
        timeLabel = "waktu";
        accepted = "Diterima";
        labelExp = "Power";
        joinDate = "Tanggal bergabung";
        // KIND_0, KIND_1 and KIND_2 hold the three clan rank names in order: leader, vice leader
        // and member. KIND_2 is set two lines down, together with members.
        KIND_0 = leaderLabel = "Pemimpin Clan";
        KIND_1 = "Wakil pemimpin clan";
        pointsLabel = "Power points";
        members = KIND_2 = "Anggota";
        membersTabs = new String[]{
            "Anggota",
            ""
        };
        chatClanTabs = new String[]{
            "Chat",
            "clan"
        };
        leaveTabs = new String[]{
            "Menin-",
            "ggalkan"
        };
        createTabs = new String[]{
            "Memb-",
            "uat"
        };
        removeTabs = new String[]{
            "Mene-",
            "mukan"
        };
        // Unlike the neighbouring clan tab arrays, sloganTabs and iconTabs have a single element,
        // not a pair, so reading index 1 of either would be out of bounds.
        sloganTabs = new String[]{
            "Slogan"
        };
        iconTabs = new String[]{
            "Icon"
        };
        requestBeanTabs = new String[]{
            "Permintaan",
            "kacang"
        };
        levelLabel = playerLevelLabel = messageLevelLabel = "Level";
        clanBirthday = "Ulang tahun clan";
        clanList = "Daftar clan";
        noGuildText = "Tidak bergabung dengan clan";
        // Five fragments. Entries 0 and 1 form one sentence, and entries 3 and 4 form another.
        helpLines = new String[]{
            "Kamulah satu-satunya",
            "anggota klan ini",
            "Seseorang bisa meminta untuk bergabung",
            "Kamu bisa memilih pemain lain",
            "untuk mengundang mereka ke clan"
        };
        clanSearchTitle = findClanTitle = "Masukkan nama clan";
        clanNameTitle = createClanTitle = "Nama clan";
        clanChat = clanMessageTitle = "Chat clan";
        clanNameLabel = "Masukkan nama clan yang ingin kamu buat";
        enterSlogan = "Masukkan slogan clan";
        confirmPrompt = "Apakah kamu ingin bergabung dengan clan?";
        itemsTitle = "Pilih icon clan";
        slotOpenLabel = "Permintaan bergabung ke clan";
        slotRemoveLabel = "Lihat anggota clan";
        // Ends with \n, like leaderCommand on the next line. viceLeaderCommand and promoteLabel
        // share the value.
        viceLeaderCommand = promoteLabel = "Memerintah wakil pemimpin\n";
        leaderCommand = "Memerintah pemimpin\n";
        disband = "Bubarkan";
        expelLabel = "Keluarkan anggota";
        clanNameEmpty = "Harap masukkan nama clan";
        sloganMissing = "Harap masukkan slogan clan";
        clanNotFound = "Tidak bisa menemukan clan";
        thenLabel = "lalu";
        searchingClan = "Mencari clan";
        groupHeader = "Bertukar";
        notLockingTrade = "Tidak mengunci transaksi";
        transactionUnlocked = "Transaksi tidak terkunci";
        // transactionLocked and tradeLocked share this text. transactionLockedAlt on the next line
        // is a separate, differently worded variant.
        transactionLocked = tradeLocked = "Transaksi terkunci";
        transactionLockedAlt = "Transaksi dikunci";
        groupHintTop = "Kunci transaksi";
        groupHintMiddle = "Menunggu lawan mengunci transaksi";
        groupHintBottom = "Tekan 'Selesai'";
        done = DONE = "Selesai";
        opponent = msgMode13 = "Lawan";
        you = "Kamu";
        lock = "Kunci";
        tradeAmount = "Jumlah Transaksi";
        exitTrade = "Keluar";
        leave = "Tinggalkan";
        sell = "Jual";
        inputTitle = goldTitle = "Masukkan uang untuk bertransaksi";
        inputPrompt = "Masukkan uang";
        invalidGold = "Jumlah salah, harap ulang kembali";
        notEnoughMoney = notEnoughGold = "Uang tidak cukup, harap ulang kembali";
        tradeQuantityTitle = "Masukkan jumlah yang hendak ditukarkan";
        quantityLabel = "Masukkan jumlah";
        invalidQuantity = "Jumlah salah, harap ulang kembali";
        alreadyHaveItem = "Kamu telah memiliki item ini";
        unlockFirst = "Harap diunlock sebelum bertukar item ini";
        basic = "Dasar";
        // need, requirementLabel and costLabel share the lowercase word. needCap on the next line
        // holds the capitalised form as its own field.
        need = requirementLabel = costLabel = "butuh";
        needCap = "Butuh";
        freeText = "Bebas";
        chooseItem = noSelectionText = "Pilih item";
        random = "Acak";
        hello = "Halo!";
        whatToBuy = "Apa yang ingin kamu beli?";
        whatToLearn = "Apa yang ingin kamu pelajari?";
        confirmExchange = "Apakah kamu yakin ingin bertukar dengan item ini?";
        learnWith = "Belajar dengan";
        buyWith = "Beli dengan";
        cannotWhileDead = "Kamu tidak bisa melakukan ini saat mati";
        depositLabel = "Gunakan untuk kombinasi";
        offerLabel = "Gunakan untuk bertukar";
        notEnoughGemWorld = "Tidak cukup gem untuk chat di world channel";
        // worldChatCost and nameInputTitle share this text, and the gem count is written into the
        // literal itself. Changing the cost means editing this string.
        worldChatCost = nameInputTitle = "Chat di world channel (5 gem)";
        suffix = "ingin bertukar dengan kamu, terima?";
        justUpgraded = "Kamu baru saja mengupgrade";
        toLabel = "ke";
        potentialForWhis = "potential untuk Whis untuk belajar";
        labelGold = "Potential points";
        // The leading and trailing spaces are part of the value, as in activePoint near the top.
        // Trimming them changes the spacing wherever the text is joined to other values.
        achievementPoint = " Achievement point ";
        increasedLower = "bertambah";
        increasedCap = "Bertambah";
        // fundsHaveText through tierUnit are fragments rather than full sentences. The four stat
        // units each end with a question mark and name one stat: HP, KI, attack or critical.
        fundsHaveText = "Kamu hanya memiliki";
        fundsNeedText = "potential points. Mari latihan lagi untuk mendapatkannya.";
        priceText = "Apakah kamu ingin menggunakan";
        gainText = "potential pts untuk ditambahkan";
        firstStatUnit = "untuk HP?";
        secondStatUnit = "untuk KI?";
        thirdStatUnit = "untuk serangan?";
        tierUnit = "untuk critical?";
        whenYouHave = "Saat kamu punya";
        potentialFreeUpgrade = "potential points, kamu bisa meng-upgrade dengan gratis";
        buyRecipe = "Disamping itu kamu bisa membeli resep di Uron untuk belajar dengan cepat";
        // Four names for one literal. labelMp, the attack names and the armor names below follow
        // the same pattern, with upgrade, suffix and label names sharing each stat word.
        labelHp = firstUpgradeName = firstStatSuffix = hpLabel = "HP";
        labelMp = secondUpgradeName = secondStatSuffix = "KI";
        thirdUpgradeName = thirdStatSuffix = attackLabel = "Serang";
        fourthUpgradeName = defenseLabel = rankSuffix = "Armor";
        labelStamina = "Vitality";
        fifthUpgradeName = "Critical";
        // levelStat, skillIdLabel and rankLabel share this literal. It is a separate String from
        // the "Level" set earlier for levelLabel.
        levelStat = skillIdLabel = rankLabel = "Level";
        amountPrefix = "Pemakaian KI:";
        calm = durationLabel = "Tenang";
        maxLevelText = sameSkillText = "Level maksimum tercapai";
        learnCostPrefix = "Level berikut dibutuhkan";
        // Four fields share the word for potential points.
        costSuffix = currencyName = learnCostUnit = currencyLabel = "potential";
        noSkillText = "Belum dipelajari";
        acquireCostPrefix = "Butuh";
        learnLabel = skillLearnLabel = "Belajar";
        // Each hint states a fixed gain in its text (20 HP, 20 MP, 1 power point), so a change in
        // those amounts needs matching edits here.
        firstStatHint = "untuk mendapatkan 20 HP";
        secondStatHint = "untuk mendapatkan 20 MP";
        thirdStatHint = "untuk mendapatkan 1 power point";
        // Three rows of three names, indexed as namesGrid[row][column].
        namesGrid = new String[][]{
            {"Gohan", "Krillin", "Yamcha"},
            {"Dende", "Piccolo", "Kami"},
            {"Vegeta", "Raditz", "Kakarot"}
        };
        questPlace = "Tempat quest";
        noQuestText = "Kamu tidak memiliki quest.";
        questReward = "Hadiah karena selesai";
        questAchievement = "Quest achievement";
        equipment = "Perlengkapan";
        whatToDo = interactTitle = "Apa yang ingin kamu lakukan";
        chooseA = "Pilih";
        chooseB = "Pilih";
        chooseGoal = "Pilih tujuanmu";
        disableWorldChannel = "OK untuk menonaktifkan Dunia Saluran";
        enableWorldChannel = "OK untuk menyalakan world channel";
        newGame = "Game baru";
        playAccount = "Account bermain";
        // This is the last assignment. Any field of Strings not set in this method keeps the value
        // it had before the call.
        unknownName = "Tidak mendaftar belum";
    }
}
