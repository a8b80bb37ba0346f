-- Schema of the mind-map database, read by DatabaseHelper on first open.
-- Columns are read by position: keep their order.
CREATE TABLE mindmap (
    _id INTEGER PRIMARY KEY,
    treeName TEXT,
    icon TEXT,
    surfaceColor INTEGER,
    lineStyle TEXT,
    updateTime INTEGER,
    fontSize INTEGER,
    fontName TEXT
);

CREATE TABLE nodes (
    _id INTEGER PRIMARY KEY,
    text TEXT,
    locationX REAL,
    locationY REAL,
    parentID INTEGER,
    backgroundColor INTEGER,
    borderColor INTEGER,
    iconDrawable TEXT,
    showIcon INTEGER,
    shape INTEGER,
    treeID INTEGER,
    notes TEXT,
    visible INTEGER,
    sort INTEGER
);
