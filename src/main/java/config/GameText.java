package config;

public class GameText {
    // Filled at run time from /aaa.txt, /bbb.txt and /ccc.txt by GameModel's text loaders
    public static int[][] dialogueIndex;

    public static String[][][] dialogueTexts;

    public static int[][] chapterIndex;

    public static String[][][] chapterTexts;

    public static int[][] optionIndex;

    public static String[][] optionTexts;

    // Set once storyTexts and noteTexts have been cut into lines
    public static boolean storyTextsSplit = false;

    public static boolean noteTextsSplit = false;

    // Prologue pages, 60 ticks each; each row's one string is cut into lines at '＆'
    public static String[][] storyTexts = {
            {"Меня＆зовут＆Стивен.＆Я один＆в чужом＆доме."},
            {"Анна＆пропала.＆Я должен＆её найти."},
            {"Герберт＆знает,＆где она."},
            {"Сердце＆стучит.＆Страшно.＆Но надо＆идти."}
    };

    // Notebook entries; each row's one string is cut into lines at '＆'
    public static String[][] noteTexts = {
            {"Найти＆Анну."},
            {"Найти＆Герберта."},
            {"Пароль 1:＆3141"},
            {"Пароль 2:＆2718"},
            {"Пароль 3:＆1618"},
            {"Цепь＆можно＆разрезать."}
    };

    // Loading tips
    public static String[][] loadingTips = {
            {"Совет:", "5 - атаковать/использовать"},
            {"Совет:", "3 - осмотреть/изучить"},
            {"Совет:", "1 - посмотреть карту"},
            {"Совет:", "7 - открыть блокнот"},
            {"Совет:", "следите за сердцем:", "паника опасна"}
    };

    // One row per line of help; only the count is read, to page the help
    public static String[] helpRows = {"", "", "", "", "", "", "", "", "", "", "", "", ""};

    public static String[] creditLines = {
            "Узнать еще:", "", "Игра для мобильного", "телефона (MIDP 2.0).", "",
            "Программирование,", "графика, музыка", "и тексты:", "команда разработчиков.", "",
            "Спасибо за игру!"
    };

    // By location (column 11 of a room)
    public static String[] locationNames = {
            "Дом", "Сад", "Подвал"
    };

    // By room; the rooms the data set never enters have no name
    public static String[] roomNames = {
            "Холл", "Кабинет", "Сад", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "Подвал", "Склад", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    };

    // By item id: 0-11 weapons, 13-14 ammo, 15-19 medicine, 20-59 other (25-43 documents)
    public static String[] itemNames = {
            "Кулаки", "Пистолет", "Автомат", "Граната", "Коктейль Молотова", "Нож", "Мачете",
            "Дробовик", "Топор", "Лом", "Фонарик", "Зажигалка", "Жетон", "Патроны 12 калибра",
            "Патроны 9 мм", "Аптечка", "Большая аптечка", "Бинт", "Таблетки от сердца", "Противоядие",
            "Ключ от подвала", "Ключ от чердака", "Ключ от сада", "Фотография", "Спички",
            "Записка 1", "Записка 2", "Записка 3", "Записка 4", "Записка 5", "Записка 6", "Записка 7",
            "Записка 8", "Записка 9", "Записка 10", "Записка 11", "Записка 12", "Записка 13",
            "Записка 14", "Записка 15", "Записка 16", "Записка 17", "Записка 18", "Записка 19",
            "Старый ключ", "Медальон", "Кольцо", "Часы", "Свеча", "Веревка", "Кусачки", "Отвертка",
            "Батарейки", "Бутылка", "Ткань", "Бензин", "Пузырек", "Кукла", "Монета", "Письмо"
    };

    // By item id: 3 a gun charged from an ammo count, 4 a counted item, 0-2 other
    public static int[] itemCategories = {
            0, 3, 3, 4, 4, 1, 1, 3, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    // Text chapter (/bbb.txt) of documents 25-43
    public static int[] documentChapters = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };

    // Popup (/ccc.txt) shown on picking up an item, by item id
    public static int[] pickupPopups = {
            135, 135, 135, 135, 135, 135, 135, 135, 135, 135, 135, 135, 136, 136, 136, 136, 136, 136, 136, 136,
            137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137,
            137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137, 137
    };

    // By item id up to 20: {step, max, kept by saveProgress}
    public static int[][] itemLimits = {
            {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 5, 1}, {1, 5, 1}, {1, 1, 1}, {1, 1, 1},
            {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {7, 35, 1},
            {10, 60, 1}, {1, 10, 1}, {1, 5, 1}, {1, 10, 1}, {1, 5, 1}, {1, 20, 1}, {1, 1, 1}
    };
}
